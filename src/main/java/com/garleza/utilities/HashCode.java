/*
 * Builds an order-sensitive int hash by folding values into one accumulator. Each add multiplies
 * the running value by 31 and then adds the value's own contribution, and int overflow wraps
 * silently. computeHashCode creates a fresh accumulator, passes every argument through add(Object)
 * and returns the result. add(Object) routes nulls, collections, maps, wrappers, enums and arrays
 * to the typed overloads and recurses into containers, so containers are hashed by their elements
 * rather than by their own hashCode.
 */
package com.garleza.utilities;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

public class HashCode
{
	/**
	 * Running accumulator that starts at 0 and is changed only by the add overloads, so
	 * getHashCode reflects every value added so far, in order.
	 */
	private int hashCode;

	/**
	 * Computes a HashCode from a combination of elements.
	 * 
	 * @param elements
	 *            The considered elements.
	 * 
	 * @return The resulting hash code.
	 */
	public static int computeHashCode(final Object... elements)
	{
		// A null array, as from computeHashCode((Object[]) null), and an empty one both give 0.
		int result= 0;

		if (elements != null)
		{
			final HashCode hashCode= new HashCode();

			for (final Object element : elements)
				hashCode.add(element);

			result= hashCode.getHashCode();
		}

		return result;
	}

	public HashCode()
	{
	}

	public void add(final boolean value)
	{
		// true contributes 1 and false 0; e.g. on a fresh instance add(true) gives 1, then add(5)
		// gives 1*31+5 = 36.
		this.hashCode*= 31;
		if (value)
			++this.hashCode;
	}

	public void add(final byte value)
	{
		this.hashCode*= 31;
		// The mask makes the byte unsigned, so (byte) -1 contributes 255 rather than -1.
		this.hashCode+= value & 0xFF;
	}

	public void add(final char value)
	{
		this.hashCode*= 31;
		this.hashCode+= value & 0xFFFF;
	}

	public <TYPE> void add(final Collection<TYPE> value)
	{
		this.hashCode*= 31;

		if (value != null)
		{
			// The size goes in before the elements, and each element multiplies again, so
			// iteration order matters; an empty collection leaves the same value as a null one.
			this.hashCode+= value.size();

			for (final TYPE object : value)
			{
				add(object);
			}
		}
	}

	public void add(final double value)
	{
		// Hashes the raw IEEE bit pattern through add(long), so 0.0 and -0.0 give different
		// contributions.
		add(Double.doubleToLongBits(value));
	}

	public void add(final float value)
	{
		add(Float.floatToIntBits(value));
	}

	public void add(final int value)
	{
		this.hashCode*= 31;
		this.hashCode+= value;
	}

	public void add(final long value)
	{
		this.hashCode*= 31;
		// Folds the high 32 bits onto the low ones; e.g. 1L<<32 contributes 1, while (1L<<32)|1
		// contributes 0 because its halves cancel.
		this.hashCode+= (int) (value >>> 32 ^ value);
	}

	public <KEY, VALUE> void add(final Map<KEY, VALUE> value)
	{
		this.hashCode*= 31;

		if (value != null)
		{
			// No size is added for maps; each key and then its value is folded in, in entrySet
			// iteration order.
			for (final Map.Entry<KEY, VALUE> entry : value.entrySet())
			{
				add(entry.getKey());
				add(entry.getValue());
			}
		}
	}

	public void add(final Object value)
	{
		if (value == null)
		{
			// A null contributes only the multiply, that is 0 for its own part.
			this.hashCode*= 31;
			return;
		}
		// Containers are checked first so they are hashed by content through the typed overloads.
		if (value instanceof Collection<?>)
		{
			add((Collection<?>) value);
			return;
		}
		if (value instanceof Map<?, ?>)
		{
			add((Map<?, ?>) value);
			return;
		}

		final Class<?> clazz= value.getClass();

		if (clazz.isPrimitive())
		{
			final String name= clazz.getName();

			if ("boolean".equals(name))
			{
				add(((Boolean) value).booleanValue());
			}
			else if ("byte".equals(name))
			{
				add(((Byte) value).byteValue());
			}
			else if ("char".equals(name))
			{
				add(((Character) value).charValue());
			}
			else if ("double".equals(name))
			{
				add(((Double) value).doubleValue());
			}
			else if ("float".equals(name))
			{
				add(((Float) value).floatValue());
			}
			else if ("int".equals(name))
			{
				add(((Integer) value).intValue());
			}
			else if ("long".equals(name))
			{
				add(((Long) value).longValue());
			}
			else if ("short".equals(name))
			{
				add(((Short) value).shortValue());
			}
		}
		else if (Boolean.class.equals(clazz))
		{
			// Wrappers are unboxed so that, e.g., Integer 5 and int 5 give the same contribution.
			add(((Boolean) value).booleanValue());
		}
		else if (Character.class.equals(clazz))
		{
			add(((Character) value).charValue());
		}
		else if (Byte.class.equals(clazz))
		{
			add(((Byte) value).byteValue());
		}
		else if (Short.class.equals(clazz))
		{
			add(((Short) value).shortValue());
		}
		else if (Integer.class.equals(clazz))
		{
			add(((Integer) value).intValue());
		}
		else if (Long.class.equals(clazz))
		{
			add(((Long) value).longValue());
		}
		else if (Float.class.equals(clazz))
		{
			add(((Float) value).floatValue());
		}
		else if (Double.class.equals(clazz))
		{
			add(((Double) value).doubleValue());
		}
		else if (clazz.isEnum())
		{
			// Enums use their ordinal, so the value follows declaration order, not identity.
			add(((Enum<?>) value).ordinal());
		}
		else
		{
			this.hashCode*= 31;

			// Arrays are hashed by length followed by each element; any other object adds its own
			// hashCode().
			if (!clazz.isArray())
				this.hashCode+= value.hashCode();
			else
			{
				final Class<?> componentType= clazz.getComponentType();
				final int length= Array.getLength(value);

				this.hashCode+= length;

				// Primitive arrays are cast to their exact type so each component reaches the
				// matching overload; e.g. int[] {1, 2} adds length 2, then 1, then 2.
				if (componentType.isPrimitive())
				{
					final String name= componentType.getName();

					if ("boolean".equals(name))
					{
						for (final boolean component : (boolean[]) value)
							add(component);
					}
					else if ("byte".equals(name))
					{
						for (final byte component : (byte[]) value)
							add(component);
					}
					else if ("char".equals(name))
					{
						for (final char component : (char[]) value)
							add(component);
					}
					else if ("double".equals(name))
					{
						for (final double component : (double[]) value)
							add(component);
					}
					else if ("float".equals(name))
					{
						for (final float component : (float[]) value)
							add(component);
					}
					else if ("int".equals(name))
					{
						for (final int component : (int[]) value)
							add(component);
					}
					else if ("long".equals(name))
					{
						for (final long component : (long[]) value)
							add(component);
					}
					else if ("short".equals(name))
					{
						for (final short component : (short[]) value)
							add(component);
					}
				}
				else
				{
					for (int i= 0; i < length; ++i)
					{
						// Object arrays recurse through add(Object), so nested arrays, collections
						// and wrappers are hashed by content.
						add(Array.get(value, i));
					}
				}
			}
		}
	}

	public void add(final short value)
	{
		this.hashCode*= 31;
		// The mask makes the short unsigned, so (short) -1 contributes 65535.
		this.hashCode+= value & 0xFFFF;
	}

	public int getHashCode()
	{
		return this.hashCode;
	}
}
