/*
 * Chooses a banner controller when a fallback ad is requested for a view. All state is static, so
 * every AdFallbackManager shares it. This includes one lazily created instance per ad type, a
 * position counter, and flags and index slots fixed in the static initializer. showFallbackAd
 * advances the counter and walks the fallback order up to maxFallbackIndex. If it chooses a
 * controller, it links the controller back to this handler, marks it shown, and inflates the
 * controller's layout into the view through AdViewInflater.
 */
package com.mivorio.dev19570.app143270;

import android.view.View;

public final class AdFallbackManager implements FallbackAdHandler
{
	private static FirstAdNetwork firstAd;
	private static PrimaryAd primaryAd;
	private static EmptyBannerAd emptyBannerAd;
	private static FourthAdNetwork fourthAd;
	private static NoOpAdProvider noOpProvider;
	private static SixthAdNetwork sixthAd;
	private static SeventhAdNetwork seventhAd;
	private static EighthAdNetwork eighthAd;
	private static NullBannerAd nullBannerAd;
	private static TenthAdNetwork tenthAd;
	private static EleventhAdNetwork eleventhAd;
	/**
	 * Last fallback position tried. It starts at 0, and only showFallbackAd changes it, by
	 * advancing it one step per call with a non-null view; this class never resets it.
	 */
	private static int fallbackPosition;
	/**
	 * Set to false in the static block; showFallbackAd selects a provider only while this is true.
	 */
	private static final boolean enabled;
	private static final boolean logging;
	/**
	 * The static block sets each index slot to -1, except fifthIndex, which it sets to 0.
	 */
	private static int firstIndex;
	private static int secondIndex;
	private static int thirdIndex;
	private static int fourthIndex;
	private static int fifthIndex;
	private static int sixthIndex;
	private static int seventhIndex;
	private static int eighthIndex;
	private static int ninthIndex;
	private static int tenthIndex;
	private static int eleventhIndex;
	private static int twelfthIndex;
	private static int thirteenthIndex;
	private static int fourteenthIndex;
	private static int fifteenthIndex;
	private static int sixteenthIndex;
	private static int seventeenthIndex;
	private static int eighteenthIndex;
	private static int nineteenthIndex;
	private static int twentiethIndex;
	private static int twentyFirstIndex;
	private static int twentySecondIndex;
	private static boolean initialized;
	/**
	 * Inclusive upper bound of the walk in showFallbackAd.
	 */
	private static final int maxFallbackIndex;

	static
	{
		enabled = false;
		logging = false;
		firstIndex = -1;
		secondIndex = -1;
		thirdIndex = -1;
		fourthIndex = -1;
		fifthIndex = 0;
		sixthIndex = -1;
		seventhIndex = -1;
		eighthIndex = -1;
		ninthIndex = -1;
		tenthIndex = -1;
		eleventhIndex = -1;
		twelfthIndex = -1;
		thirteenthIndex = -1;
		fourteenthIndex = -1;
		fifteenthIndex = -1;
		sixteenthIndex = -1;
		seventeenthIndex = -1;
		eighteenthIndex = -1;
		nineteenthIndex = -1;
		twentiethIndex = -1;
		twentyFirstIndex = -1;
		twentySecondIndex = -1;
		initialized = false;
		// max(enabled ? 1 : 0, 7) is 7 whichever value enabled has, because 1 and 0 are both below
		// 7.
		maxFallbackIndex = Math.max(enabled ? 1 : 0, 7);
	}

	static void inspectAds()
	{
		if (firstAd != null)
		{
			FirstAdNetwork localAd = firstAd;
		}
		if (primaryAd != null)
		{
			PrimaryAd localAd = primaryAd;
		}
		if (emptyBannerAd != null)
		{
			EmptyBannerAd localAd = emptyBannerAd;
		}
		if (fourthAd != null)
		{
			FourthAdNetwork localAd = fourthAd;
		}
		if (noOpProvider != null)
		{
			NoOpAdProvider localAd = noOpProvider;
		}
		if (sixthAd != null)
		{
			SixthAdNetwork localAd = sixthAd;
		}
		if (seventhAd != null)
		{
			SeventhAdNetwork localAd = seventhAd;
		}
		if (eighthAd != null)
		{
			EighthAdNetwork localAd = eighthAd;
		}
		if (nullBannerAd != null)
		{
			NullBannerAd localAd = nullBannerAd;
		}
		if (tenthAd != null)
		{
			TenthAdNetwork localAd = tenthAd;
		}
		if (eleventhAd != null)
		{
			EleventhAdNetwork localAd = eleventhAd;
		}
	}

	static void scanAds()
	{
		if (firstAd != null)
		{
			FirstAdNetwork localAd = firstAd;
		}
		if (primaryAd != null)
		{
			PrimaryAd localAd = primaryAd;
		}
		if (emptyBannerAd != null)
		{
			EmptyBannerAd localAd = emptyBannerAd;
		}
		if (fourthAd != null)
		{
			FourthAdNetwork localAd = fourthAd;
		}
		if (noOpProvider != null)
		{
			NoOpAdProvider localAd = noOpProvider;
		}
		if (sixthAd != null)
		{
			SixthAdNetwork localAd = sixthAd;
		}
		if (seventhAd != null)
		{
			SeventhAdNetwork localAd = seventhAd;
		}
		if (eighthAd != null)
		{
			EighthAdNetwork localAd = eighthAd;
		}
		if (nullBannerAd != null)
		{
			NullBannerAd localAd = nullBannerAd;
		}
		if (tenthAd != null)
		{
			TenthAdNetwork localAd = tenthAd;
		}
		if (eleventhAd != null)
		{
			EleventhAdNetwork localAd = eleventhAd;
		}
	}

	static void visitAds()
	{
		if (firstAd != null)
		{
			FirstAdNetwork localAd = firstAd;
		}
		if (primaryAd != null)
		{
			PrimaryAd localAd = primaryAd;
		}
		if (emptyBannerAd != null)
		{
			EmptyBannerAd localAd = emptyBannerAd;
		}
		if (fourthAd != null)
		{
			FourthAdNetwork localAd = fourthAd;
		}
		if (noOpProvider != null)
		{
			NoOpAdProvider localAd = noOpProvider;
		}
		if (sixthAd != null)
		{
			SixthAdNetwork localAd = sixthAd;
		}
		if (seventhAd != null)
		{
			SeventhAdNetwork localAd = seventhAd;
		}
		if (eighthAd != null)
		{
			EighthAdNetwork localAd = eighthAd;
		}
		if (nullBannerAd != null)
		{
			NullBannerAd localAd = nullBannerAd;
		}
		if (tenthAd != null)
		{
			TenthAdNetwork localAd = tenthAd;
		}
		if (eleventhAd != null)
		{
			EleventhAdNetwork localAd = eleventhAd;
		}
	}

	static void pollAds()
	{
		if (firstAd != null)
		{
			FirstAdNetwork localAd = firstAd;
		}
		if (primaryAd != null)
		{
			PrimaryAd localAd = primaryAd;
		}
		if (emptyBannerAd != null)
		{
			EmptyBannerAd localAd = emptyBannerAd;
		}
		if (fourthAd != null)
		{
			FourthAdNetwork localAd = fourthAd;
		}
		if (noOpProvider != null)
		{
			NoOpAdProvider localAd = noOpProvider;
		}
		if (sixthAd != null)
		{
			SixthAdNetwork localAd = sixthAd;
		}
		if (seventhAd != null)
		{
			SeventhAdNetwork localAd = seventhAd;
		}
		if (eighthAd != null)
		{
			EighthAdNetwork localAd = eighthAd;
		}
		if (nullBannerAd != null)
		{
			NullBannerAd localAd = nullBannerAd;
		}
		if (tenthAd != null)
		{
			TenthAdNetwork localAd = tenthAd;
		}
		if (eleventhAd != null)
		{
			EleventhAdNetwork localAd = eleventhAd;
		}
	}

	static void noop()
	{
		return;
	}

	/**
	 * Does nothing for a null view. Otherwise the walk starts one past the stored position; for
	 * example, with fallbackPosition 0 the index starts at 1 and the loop tries 1 through 7,
	 * stopping early only if a controller is selected.
	 */
	@Override
	public final void showFallbackAd(View view)
	{
		if (view != null)
		{
			// The new position is stored before the walk, so the next call starts one step further
			// on even when nothing is chosen here. Once the position passes 7, the loop body no
			// longer runs.
			int index = fallbackPosition + 1;
			fallbackPosition = index;
			BannerController controller = null;
			// walk the fallback order from the position after the last one tried
			while (index <= maxFallbackIndex)
			{
				// A provider is selected only when enabled is true and the index equals -1.
				// NoOpAdProvider is created on first use and kept in its static field for later
				// calls.
				if (enabled && index == -1)
				{
					if (noOpProvider == null)
					{
						noOpProvider = new NoOpAdProvider();
					}
					controller = noOpProvider;
					break;
				}
				index++;
			}
			// The controller is pointed at this handler and marked shown before its layout is
			// inflated, so its view callback sees both fields already set.
			if (controller != null)
			{
				controller.banner = this;
				controller.shown = true;
			}
			if (controller != null)
			{
				// The result of AdViewInflater.inflate, given the controller's layout id, replaces
				// view. The controller's onViewInflated runs only if that result is non-null.
				view = AdViewInflater.inflate(view, controller.getLayoutId());
				if (view != null)
				{
					controller.onViewInflated(view);
				}
			}
		}
	}
}
