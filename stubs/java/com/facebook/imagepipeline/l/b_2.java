/* Stand-in for the image library, whose pipeline needs native libraries that don't load here. */
package com.facebook.imagepipeline.l;

import android.net.Uri;

/** An image request, for a URL or a resource id. */
public final class b_2 {
	public final Uri uri;
	public final int resource;

	private b_2(final Uri uri, final int resource) {
		this.uri = uri;
		this.resource = resource;
	}

	public static b_2 a(final Uri uri) {
		return new b_2(uri, 0);
	}

	public static b_2 a(final int resource) {
		return new b_2(null, resource);
	}

	/** Builds the request: it never changes, so it is this builder. */
	public b_2 a() {
		return this;
	}
}
