package com.mivorio.dev19570.app143270;

final class UrlFallbackListener 
	implements UrlResolveCallback
{

	final AudioService service;

	UrlFallbackListener(AudioService audioservice)
	{
		service = audioservice;
	}

	@Override
	public final void onResolve(String url, String fallbackUrl)
	{
		long l2;
		boolean isCellular;
		long l = (long) 10000;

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

		// The retry delay is at least 10000 ms: a base of 4000 becomes 10000, while 15000 stays
		// 15000.
		l2 = baseDelay < l ? l : baseDelay;

		// "unspecified", in any letter case, counts as no URL, just like null or empty.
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

			// Only the fallback path counts as a retry. A resolved URL leaves retryCount
			// unchanged.
			service.retryCount++;

			if (isCellular)
				l2 = AudioService.cellularFallbackDelay;
			else
				l2 = AudioService.defaultFallbackDelay;

			// The fallback delay replaces the 10000 ms minimum and is capped at 60000 ms.
			if (l2 > (long) 60000)
				l2 = (long) 60000;
		}
		service.onUrlResolveComplete();
		int max_retries;
		if (isCellular)
			max_retries = AudioService.cellularMaxRetries;
		else
			max_retries = AudioService.defaultMaxRetries;

		// The delayed stop is scheduled only while retryCount is below the limit for the current
		// network type.
		if (service.retryCount < max_retries) {
			service.stopItemDelayed(service.currentItem.getKey(), l2);
		}
		
		service.afterUrlResolve();
	}
}
