package BelviNo;

import ij.ImagePlus;
import ij.plugin.ChannelSplitter;

/**
 * Helpers for Oximetry_Analysis_Automatic.
 */
public class Supporting_File {

	/**
	 * Returns the red channel of an RGB image. An image that is not RGB comes back as its one
	 * channel.
	 */
	public ImagePlus splitRGB(ImagePlus image){
		return ChannelSplitter.split(image)[0];
	}
}
