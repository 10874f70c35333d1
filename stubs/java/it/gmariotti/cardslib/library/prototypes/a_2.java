/* Stand-in for the card library, which no registry serves. */
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;

import java.util.List;

/** A card with a header and rows, each row shown from the card's row layout. */
public abstract class a_2 extends b_2 {
	/** What w() built. */
	public i header;
	public List<c_2> rows;
	/** Whether the card view casts a shadow. */
	public boolean shadow = true;

	public a_2(final Context context) {
		super(context);
	}

	protected abstract i a();

	/** Sets the card up before its rows are made. */
	protected abstract void b();

	/** The rows, in the order shown. */
	protected abstract List<c_2> c();

	public abstract int d();

	/** Binds a row to its inflated layout. */
	public abstract View a(c_2 row, View view);

	/** Builds the header and the rows. */
	public final void w() {
		header = a();
		b();
		rows = c();
	}

	public final void a(final boolean shadow) {
		this.shadow = shadow;
	}

	public interface c_2 {
	}

	/** Told when its row is tapped. */
	public interface d_2 {
		void a(c_2 row);
	}

	public static class a_3 implements c_2 {
		public d_2 listener;

		public a_3(final b_2 card) {
		}

		public final void a(final d_2 listener) {
			this.listener = listener;
		}
	}
}
