/*
 * Shows the Google Mobile Ads AdView held by the content object inside a container passed to
 * a(ViewGroup), and tears it down again. Rendering records the container in k, which a(View), t
 * and destroy use later. The size methods read the AdView's ad size, and v reports an impression
 * with a banner or rectangle session type.
 */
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

public class b extends l<a, InneractiveAdViewEventsListener> implements com.fyber.inneractive.sdk.interfaces.b {

	public ViewGroup k;

	@Override
	public void a(ViewGroup container) {
		// Rendering needs field a to be set first; without it, only an error is logged.
		if (a == null) {
			IAlog.e("%sYou must set the spot to render before calling renderAd", IAlog.a(this));
			return;
		}
		if (container != null && b != null) {
			a content = (a) b;
			if (content.i != null) {
				content.h = this;
				// The j flag makes v run once at render time and is then cleared, so a second
				// render does not report again.
				if (content.j) {
					v();
					content.j = false;
				}
				this.k = container;
				container.addView((View) ((a) b).i);
			}
		}
	}

	@Override
	public boolean a(j j1) {
		// Accepts only objects of type com.fyber.inneractive.sdk.dv.a.
		if (j1 instanceof com.fyber.inneractive.sdk.dv.a)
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
		// The AdView is destroyed before the container is emptied and forgotten, and the
		// superclass cleanup runs last.
		if (b != null) {
			if (((a) b).i != null)
				((AdView) ((a) b).i).destroy();
			b.a();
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
		// Returns 0 when there is no content, no view or no ad size; otherwise the AdView width is
		// passed through com.fyber.inneractive.sdk.util.l.b.
		if (b != null && ((a) b).i != null && ((AdView) ((a) b).i).getAdSize() != null)
			return com.fyber.inneractive.sdk.util.l.b(((AdView) ((a) b).i).getAdSize().getWidth());

		return 0;
	}

	@Override
	public int p() {
		if (b != null && ((a) b).i != null && ((AdView) ((a) b).i).getAdSize() != null)
			return com.fyber.inneractive.sdk.util.l.b(((AdView) ((a) b).i).getAdSize().getHeight());

		return 0;
	}

	@Override
	public void t() {
		// Detaches the view and forgets the container without destroying the AdView, unlike
		// destroy.
		if (k != null) {
			k.removeAllViews();
			k = null;
		}
	}

	public void v()
	{
		A();

		if( b != null )
		{
			e session = ( (a)b ).b;
			f adSession = (f)session;
			// The impression is reported only when the content has a session and a unit config
			// whose c is non-null.
			if ( adSession != null )
			{
				b( adSession );

				z d = ( (a)b ).d;
				if ( d != null )
				{
					if ( ( (y)d ).c != null )
					{
						// MRECT units report RECTANGLE_DISPLAY; every other display type reports
						// BANNER_DISPLAY.
						a( com.fyber.inneractive.sdk.cache.session.enums.a.IMPRESSION,
								( (y)d ).c.b == UnitDisplayType.MRECT
								? com.fyber.inneractive.sdk.cache.session.enums.b.RECTANGLE_DISPLAY
								: com.fyber.inneractive.sdk.cache.session.enums.b.BANNER_DISPLAY );
					}
				}
			}
		}
	}
}
