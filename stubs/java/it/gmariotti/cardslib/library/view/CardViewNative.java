/* Stand-in for the card library, which no registry serves. */
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.prototypes.a_2;

public class CardViewNative extends LinearLayout {
	private a_2 card;

	public CardViewNative(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public a_2 getCard() {
		return card;
	}

	/** Shows a built card; a tap on a row tells that row's listener. */
	public void setCard(final a_2 card) {
		this.card = card;
		removeAllViews();
		setElevation(card.shadow ? 4 * getResources().getDisplayMetrics().density : 0);
		final LayoutInflater inflater = LayoutInflater.from(getContext());
		final View header = inflater.inflate(card.header.layout, this, false);
		card.header.a(header);
		addView(header);
		for (final a_2.c_2 row : card.rows) {
			final View view = card.a(row, inflater.inflate(card.d(), this, false));
			view.setOnClickListener(tapped -> ((a_2.a_3) row).listener.a(row));
			addView(view);
		}
	}

	/** Replaces the card shown. */
	public void a(final a_2 card) {
		setCard(card);
	}
}
