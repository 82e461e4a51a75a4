/*
 * Subclass with the same type and cause as FailReason. It is the type that
 * JDImageLoadingListener.onLoadingFailed receives.
 */
package com.weltetia.app.util.image.assist;

import com.nostra13.universalimageloader.core.assist.FailReason;

/**
 * Why a load failed: the library's failure type and its cause.
 */
public class JDFailReason extends FailReason {

	public JDFailReason(FailType type, Throwable cause) {
		super(type, cause);
	}
}
