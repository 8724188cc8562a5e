package com.garleza.utilities;

/**
 * An enumeration containing the possible network status.
 */
public enum NetworkStatus
{
	/**
	 * Declaration order fixes each ordinal, and HashCode hashes enums by ordinal, so reordering
	 * these changes their hashes.
	 */
	NOT_AVAILABLE,
	WIFI,
	PHONE_DATA,
	ROAMING
}
