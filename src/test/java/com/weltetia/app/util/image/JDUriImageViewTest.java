/*
 * Tests the JD image loading wrappers against a local HttpServer that serves a generated 12x8 PNG
 * at /img.png and nothing else, so any other path fails. Each test starts the server and the
 * loader through serve, then waits in rounds of a 20 ms sleep and a main-looper idle, up to 500
 * rounds, since downloads finish on background threads while listener calls may be posted to the
 * main looper. Listeners write into fields or arrays, which the asserts read after the wait.
 */
package com.weltetia.app.util.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason.FailType;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.weltetia.app.util.image.assist.JDFailReason;
import com.weltetia.app.util.image.listener.JDImageLoadingProgressListener;
import com.weltetia.app.util.image.listener.JDSimpleImageLoadingListener;
import com.weltetia.app.util.image.ui.JDUriImageView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JDUriImageViewTest {
	private HttpServer server;
	/**
	 * Set by onLoadingComplete; null until the first load ends.
	 */
	private Bitmap loaded;
	/**
	 * Set by onLoadingFailed; null until a load fails.
	 */
	private JDFailReason failed;

	@After
	public void stopServer() {
		// A delay of 0 closes the server at once without waiting for exchanges in progress.
		server.stop(0);
	}

	/** Serves a 12x8 PNG at /img.png and starts the loader; returns the server's address. */
	private String serve() throws Exception {
		// An all-black image; only its 12-pixel width is checked later.
		BufferedImage image = new BufferedImage(12, 8, BufferedImage.TYPE_INT_RGB);
		final ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		// Port 0 lets the system choose a free port, which serve reads back for the returned
		// address.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/img.png", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				// The length is known up front, so the response goes out with a fixed
				// Content-Length.
				exchange.sendResponseHeaders(200, png.size());
				exchange.getResponseBody().write(png.toByteArray());
				exchange.close();
			}
		});
		server.start();
		// Initialises the shared loader with the application context before any load.
		JDImageLoaderUtil.getAndInitJDImageLoader(RuntimeEnvironment.getApplication(), false);
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** A served image is shown in the view; a 404 reaches the listener as an IO_ERROR. */
	@Test
	public void showsServedImageAndReportsFailedLoad() throws Exception {
		String base = serve();
		JDSimpleImageLoadingListener listener = new JDSimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				loaded = loadedImage;
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, JDFailReason failReason) {
				failed = failReason;
			}
		};
		JDUriImageView view = new JDUriImageView(RuntimeEnvironment.getApplication());

		view.setBitmap(base + "/img.png", null, listener);
		// At most 500 rounds of 20 ms, about 10 s; each round idles the main looper so posted
		// callbacks can run.
		for (int i = 0; i < 500 && loaded == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(12, loaded.getWidth());
		// The view shows the very bitmap the listener received.
		assertSame(loaded, ((BitmapDrawable) view.getDrawable()).getBitmap());

		// No context handles /missing.png, so the server answers 404.
		view.setBitmap(base + "/missing.png", null, listener);
		for (int i = 0; i < 500 && failed == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(FailType.IO_ERROR, failed.getType());
	}

	/** Both loaders hand the progress listener on; the sync cache-only load stays off the network. */
	@Test
	public void loadReportsProgressAndSyncOnlyCacheUsesNoNetwork() throws Exception {
		final String base = serve();
		// Slot 0 for JDImageLoaderUtil's static loadImage, slot 1 for the loader instance's; 0
		// means no progress yet.
		final int[] progress = new int[2];
		// Universal Image Loader reports progress while writing the image to its disk cache, so
		// both loads cache on disk.
		JDDisplayImageOptions onDisk = new JDDisplayImageOptions().cacheOnDisk(true);
		// The ?util and ?impl suffixes make distinct URIs, so neither load is answered from the
		// other's cache.
		JDImageLoaderUtil.loadImage(base + "/img.png?util", onDisk, null, new JDImageLoadingProgressListener() {
			@Override
			public void onProgressUpdate(String imageUri, View view, int current, int total) {
				progress[0] = current;
			}
		});
		JDImageLoaderUtil.getJDImageLoader().loadImage(base + "/img.png?impl", onDisk, null, new JDImageLoadingProgressListener() {
			@Override
			public void onProgressUpdate(String imageUri, View view, int current, int total) {
				progress[1] = current;
			}
		});
		for (int i = 0; i < 500 && (progress[0] == 0 || progress[1] == 0); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Both loads fetch the same PNG bytes, which this assert expects to show as the same
		// count.
		assertEquals(progress[0], progress[1]);
		assertTrue(progress[0] > 0);

		final Bitmap[] sync = new Bitmap[2];
		// Runs the blocking sync loads off the test thread, which is the main looper's thread
		// here; join waits for both.
		Thread caller = new Thread() {
			@Override
			public void run() {
				// No load of ?sync has happened yet, so a cache-only load finds nothing and gives
				// null.
				sync[0] = JDImageLoaderUtil.loadImageSyncOnlyCache(base + "/img.png?sync", 0, 0, null);
				// The same URI is now fetched from the server, giving the 12-pixel-wide bitmap.
				sync[1] = JDImageLoaderUtil.loadImageSync(base + "/img.png?sync");
			}
		};
		caller.start();
		caller.join();
		assertNull(sync[0]);
		assertEquals(12, sync[1].getWidth());
	}
}
