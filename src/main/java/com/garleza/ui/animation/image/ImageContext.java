/*
 * Groups an Android context, a resource class, an asset path and a base directory. The constructor
 * throws NullPointerException if any of the four is null, and otherwise stores each as given.
 */
package com.garleza.ui.animation.image;

import android.content.Context;

import java.io.File;

public class ImageContext
{
	private Context context;
	private Class classR;
	private String assetPath;
	private File baseDirectory;

	public ImageContext(Context context, Class classR, String assetPath, File baseDirectory)
	{
		super();
		
		if(context == null)
			throw new NullPointerException("context MUSN'T be null !");
		if(classR == null)
			throw new NullPointerException("classR MUSN'T be null !");
		if(assetPath == null)
			throw new NullPointerException("assetPath MUSN'T be null !");
		if(baseDirectory == null)
			throw new NullPointerException("baseDirectory MUSN'T be null !");
		
		this.context = context;		
		this.classR = classR;
		this.assetPath = assetPath;
		this.baseDirectory = baseDirectory;
	}

}
