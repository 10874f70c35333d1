/* Stand-in for the card library, which no registry serves. */
package it.gmariotti.cardslib.library.a;

import android.content.Context;
import android.view.View;

/** A card's header, shown from its own layout. */
public abstract class i {
	/** Inflated by the card view. */
	public final int layout;
	/** The header's title. */
	public String A;

	public i(final Context context, final int innerLayout) {
		layout = innerLayout;
	}

	/** Binds the header's views once its layout is inflated. */
	public abstract void a(View view);
}
