package com.wellaren;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.coffi.channel.app.R;
import com.wellaren.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The app's start in Robolectric, its host here: prints the account screen's cards once loaded and
 * saves target/screenshot.png. Named so that a plain mvn test skips it: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public final class Start {

	@Test
	public void start() throws Exception {
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitForLoad(activity);
		System.out.println("Account card: " + texts(activity, R.id.card_account));
		System.out.println("Forum card: " + texts(activity, R.id.card_forum));
		final View screen = activity.getWindow().getDecorView();
		final Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** Runs the main looper until done, for ten seconds at most; whether it is done. */
	public static boolean waitFor(final BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(10);
		}
		return done.getAsBoolean();
	}

	/** Waits until the load has faded its progress bar out. */
	public static void waitForLoad(final MainActivity activity) throws InterruptedException {
		waitFor(() -> activity.findViewById(R.id.progress).getVisibility() == View.GONE);
	}

	/** The card's title, then its rows' labels. */
	public static String texts(final Activity activity, final int card) {
		final ViewGroup view = activity.findViewById(card);
		String texts = "";
		for (int i = 0; i < view.getChildCount(); i++) {
			texts += (i == 0 ? "" : ", ") + ((TextView) view.getChildAt(i)
					.findViewById(i == 0 ? R.id.card_header_title : R.id.row_label)).getText();
		}
		return texts;
	}

	/** Taps the card's row with the label. */
	public static void click(final Activity activity, final int card, final String label) {
		final ViewGroup view = activity.findViewById(card);
		for (int i = 1; i < view.getChildCount(); i++) {
			if (label.equals(((TextView) view.getChildAt(i).findViewById(R.id.row_label)).getText().toString())) {
				view.getChildAt(i).performClick();
			}
		}
	}
}
