/*
 * BannerController that never displays anything. It creates no view, reports that it cannot show,
 * declines both stub and animated display, ignores inflated views, and returns 0 for its layout
 * and stub ids.
 */
package com.mivorio.dev19570.app143270;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class NullBannerAd extends BannerController
{
	@Override
	public final View createView(LayoutInflater inflater)
	{
		return null;
	}

	@Override
	protected final boolean canShow()
	{
		return false;
	}

	@Override
	public final boolean showInStub(Activity activity)
	{
		return false;
	}

	@Override
	public final boolean showAnimated(Activity activity, ViewGroup group, AdContainer container)
	{
		return false;
	}

	@Override
	protected final boolean onViewInflated(View view)
	{
		return false;
	}

	@Override
	protected final int getLayoutId()
	{
		return 0;
	}

	@Override
	protected final int getStubId()
	{
		return 0;
	}
}
