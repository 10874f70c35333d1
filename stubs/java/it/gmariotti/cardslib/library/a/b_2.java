/* Stand-in for the card library, which no registry serves. */
package it.gmariotti.cardslib.library.a;

import android.content.Context;

/** A card. */
public class b_2 {
	protected final Context v;

	public b_2(final Context context) {
		v = context;
	}
}
