package com.fyber.inneractive.sdk.dv.banner;

import android.view.View;
import android.view.ViewGroup;

import com.fyber.inneractive.sdk.config.enums.UnitDisplayType;
import com.fyber.inneractive.sdk.config.y;
import com.fyber.inneractive.sdk.config.z;
import com.fyber.inneractive.sdk.dv.f;
import com.fyber.inneractive.sdk.external.InneractiveAdViewEventsListener;
import com.fyber.inneractive.sdk.flow.j;
import com.fyber.inneractive.sdk.flow.l;
import com.fyber.inneractive.sdk.response.e;
import com.fyber.inneractive.sdk.util.IAlog;
import com.google.android.gms.ads.AdView;

public class b extends l<a_2, InneractiveAdViewEventsListener> implements com.fyber.inneractive.sdk.interfaces.b {

	public ViewGroup k;

	@Override
	public void a(ViewGroup container) {
		// Without a spot this only logs, and no view is attached.
		if (a_9 == null) {
			IAlog.e("%sYou must set the spot to render before calling renderAd", IAlog.a(this));
			return;
		}
		if (container != null && b_3 != null) {
			a_2 content = (a_2) b_3;
			if (content.i != null) {
				content.h = this;
				// The flag is cleared after v(), so a second render does not call v() again.
				if (content.j) {
					v();
					content.j = false;
				}
				// k is kept so destroy() and t() can clear it later. Note that removeAllViews
				// clears every child of the container, not only the ad.
				this.k = container;
				container.addView((View) ((a_2) b_3).i);
			}
		}
	}

	@Override
	public boolean a(j j1) {
		if (j1 instanceof com.fyber.inneractive.sdk.dv.a_2)
			return true;
		return false;
	}

	@Override
	public void a() {
	}

	@Override
	public void a(int heightDiff) {
	}

	@Override
	public void n() {
	}

	@Override
	public void q() {
	}

	@Override
	public void destroy() {
		if (b_3 != null) {
			// i is cast to AdView here and in f() and p(); any other type throws
			// ClassCastException.
			if (((a_2) b_3).i != null)
				((AdView) ((a_2) b_3).i).destroy();
			b_3.a();
		}
		if (k != null) {
			k.removeAllViews();
			k = null;
		}
		super.destroy();
	}

	@Override
	public boolean a(View v) {
		return k != null && k.equals(v);
	}

	@Override
	public int f() {
		// Returns 0 until the ad view and its size exist.
		if (b_3 != null && ((a_2) b_3).i != null && ((AdView) ((a_2) b_3).i).getAdSize() != null)
			return com.fyber.inneractive.sdk.util.l.b(((AdView) ((a_2) b_3).i).getAdSize().getWidth());

		return 0;
	}

	@Override
	public int p() {
		if (b_3 != null && ((a_2) b_3).i != null && ((AdView) ((a_2) b_3).i).getAdSize() != null)
			return com.fyber.inneractive.sdk.util.l.b(((AdView) ((a_2) b_3).i).getAdSize().getHeight());

		return 0;
	}

	@Override
	public void t() {
		// Detaches like destroy(), but leaves the ad content alive.
		if (k != null) {
			k.removeAllViews();
			k = null;
		}
	}

	public void v()
	{
		A();

		if( b_3 != null )
		{
			e session = ( (a_2)b_3 ).b_3;
			f adSession = (f)session;
			if ( adSession != null )
			{
				b( adSession );

				z d = ( (a_2)b_3 ).d;
				if ( d != null )
				{
					if ( ( (y)d ).c != null )
					{
						// MRECT units are reported as RECTANGLE_DISPLAY and all others as
						// BANNER_DISPLAY. The report is made only when the session, d and d.c are
						// all non-null.
						a( com.fyber.inneractive.sdk.cache.session.enums.a_2.IMPRESSION,
								( (y)d ).c.b == UnitDisplayType.MRECT
								? com.fyber.inneractive.sdk.cache.session.enums.b.RECTANGLE_DISPLAY
								: com.fyber.inneractive.sdk.cache.session.enums.b.BANNER_DISPLAY );
					}
				}
			}
		}
	}
}
