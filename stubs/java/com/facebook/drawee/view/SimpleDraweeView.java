/* Stand-in for the image library, whose pipeline needs native libraries that don't load here. */
package com.facebook.drawee.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.facebook.drawee.a.a.a_2;

import java.io.InputStream;
import java.net.URL;

public class SimpleDraweeView extends ImageView {
	private a_2 controller;

	public SimpleDraweeView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public a_2 getController() {
		return controller;
	}

	/** Shows a resource at once; a URL is fetched and decoded off the main thread. */
	public void setController(final a_2 controller) {
		if (controller == this.controller) {
			return;
		}
		this.controller = controller;
		if (!controller.retain) {
			setImageDrawable(null);
		}
		if (controller.request.uri == null) {
			setImageResource(controller.request.resource);
			return;
		}
		new Thread(() -> {
			try (InputStream in = new URL(controller.request.uri.toString()).openStream()) {
				final Bitmap bitmap = BitmapFactory.decodeStream(in);
				new Handler(Looper.getMainLooper()).post(() -> {
					// Unless a newer controller was set meanwhile.
					if (this.controller == controller) {
						setImageBitmap(bitmap);
					}
				});
			} catch (Exception ex) {
				Log.w("SimpleDraweeView", ex);
			}
		}).start();
	}
}
