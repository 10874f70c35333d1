/* Stand-in for the image library, whose pipeline needs native libraries that don't load here. */
package com.facebook.drawee.a.a;

import com.facebook.imagepipeline.l.b_2;

import java.util.Objects;

/** What a SimpleDraweeView shows, built by a.b(). */
public final class a_2 {
	public final b_2 request;
	/** Whether the view keeps its old image while this one loads. */
	public final boolean retain;

	private a_2(final b_2 request, final boolean retain) {
		this.request = request;
		this.retain = retain;
	}

	public static final class a {
		private b_2 request;
		private boolean retain = true;
		private a_2 old;

		public static a b() {
			return new a();
		}

		public a a(final b_2 request) {
			this.request = request;
			return this;
		}

		public a a(final boolean retain) {
			this.retain = retain;
			return this;
		}

		/** The view's controller so far. */
		public a a(final a_2 old) {
			this.old = old;
			return this;
		}

		/** The old controller where it shows the same image, so that the view loads nothing again. */
		public a_2 c() {
			return old != null && Objects.equals(old.request.uri, request.uri) && old.request.resource == request.resource
					? old : new a_2(request, retain);
		}
	}
}
