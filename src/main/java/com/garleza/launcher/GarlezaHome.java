package com.garleza.launcher;

/**
 * Adds nothing to GarlezaLauncher; the same home under another class name.
 */
public class GarlezaHome extends GarlezaLauncher {
}
