/*
 * Handles a primary and a fallback URL resolved for the audio service's current item. A usable
 * primary URL replaces the item's URI when it differs, and handleResolvedUrl follows. Otherwise a
 * usable fallback URL replaces the URI, the retry count rises and a fallback delay applies. In
 * both cases the service is told resolution finished, a stop is scheduled while retries remain,
 * and afterUrlResolve runs last.
 */
package com.mivorio.dev19570.app143270;

final class UrlFallbackListener 
	implements UrlResolveCallback
{

	final AudioService service;

	UrlFallbackListener(AudioService service)
	{
		this.service = service;
	}

	@Override
	public final void onResolve(String url, String fallbackUrl)
	{
		long delay;
		boolean isCellular;
		long minDelay = 10000;

		isCellular = NetworkUtils.isCellularConnected(service);
		long baseDelay;
		if (isCellular)
		{
			baseDelay = AudioService.cellularRetryDelay;
		}
		else
		{
			baseDelay = AudioService.defaultRetryDelay;
		}

		// The retry delay is at least 10 seconds; for example, a base delay of 4000 ms becomes
		// 10000 ms.
		delay = baseDelay < minDelay ? minDelay : baseDelay;

		// Null, the empty string and "unspecified" in any letter case all count as no URL; the
		// same test applies to the fallback.
		if (url != null && !"".equals(url) && !"unspecified".equalsIgnoreCase(url))
		{
			if (service.currentItem == null || !url.equals(service.currentItem.getUri()))

			{
				AudioItemBuilder builder = new AudioItemBuilder(service.currentItem);
				builder.url = url;
				service.currentItem = builder.build();
				service.publishStatus(service.buildStatus());
				service.notifyItemChanged();
			}

			service.handleResolvedUrl();
		}
		else
		{
			if (fallbackUrl != null && !"".equals(fallbackUrl) && !"unspecified".equalsIgnoreCase(fallbackUrl))
			{
				if (service.currentItem == null || !fallbackUrl.equals(service.currentItem.getUri()))
				{
					AudioItemBuilder builder = new AudioItemBuilder(service.currentItem);
					builder.url = fallbackUrl;
					service.currentItem = builder.build();
					service.publishStatus(service.buildStatus());
					service.notifyItemChanged();
				}

			}

			// The retry count rises even when no usable fallback URL was given.
			service.retryCount++;

			if (isCellular)
				delay = AudioService.cellularFallbackDelay;
			else
				delay = AudioService.defaultFallbackDelay;

			// The fallback delay is capped at 60 seconds and, unlike the retry delay, has no
			// 10-second minimum.
			if (delay > 60000)
				delay = 60000;
		}
		service.onUrlResolveComplete();
		int maxRetries;
		if (isCellular)
			maxRetries = AudioService.cellularMaxRetries;
		else
			maxRetries = AudioService.defaultMaxRetries;

		// A stop is scheduled only while retryCount is below the network's maximum. For example,
		// with a maximum of 3 and retryCount already at 3, no stop is scheduled.
		if (service.retryCount < maxRetries) {
			service.stopItemDelayed(service.currentItem.getKey(), delay);
		}
		
		service.afterUrlResolve();
	}
}
