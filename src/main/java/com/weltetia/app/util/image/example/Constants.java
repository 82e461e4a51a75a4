/*
 * Two image URLs built once at class load. They ask the server's drawScanCode endpoint for a 400
 * by 400 and a 128 by 128 image of the same content.
 */
package com.weltetia.app.util.image.example;

import com.jd.mrd.common.msg.ClientConfig;

/**
 * The examples' images: a big and a small QR image drawn by the app's server (the local server
 * when the setting points at it).
 */
public final class Constants {
	/**
	 * isRealServer is read only at class load, so later changes don't alter these URLs.
	 */
	private static final String DRAW = ClientConfig.getHttpServerAddress(ClientConfig.isRealServer)
			+ "/download/drawScanCode?content=example";

	public static final String[] IMAGES = new String[] {
			DRAW + "&width=400&height=400",
			DRAW + "&width=128&height=128" };
}
