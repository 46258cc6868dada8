/*
 * Handles a resolved stream URL for the audio service. A non-empty URL replaces the current item's
 * URI when it differs, and the item is started after a delay that depends on the network.
 * Otherwise the pending request, if any, is stopped.
 */
package com.mivorio.dev19570.app143270;

final class ResolveResultListener 
	implements ResolveResultCallback
{

	ResolveResultListener(AudioService service)
	{
		this.service = service;
	}

	final AudioService service;

	@Override
	public final void onResolved(ResolveResult result)
	{
		// Completion is reported before the result is checked, so it runs for null and empty
		// results too.
		service.onResolveComplete();
		if (result != null && 
			result != ResolveResult.empty())
		{
			String url = result.getUrl();
			if (url != null && !"".equals(url)) {
				// The status is republished and item listeners are notified only when the URL
				// actually changes; the item is started either way.
				if (service.currentItem == null || !url.equals(service.currentItem.getUri()))

				{
					AudioItemBuilder builder = new AudioItemBuilder(service.currentItem);
					builder.url = url;
					service.currentItem = builder.build();
					service.publishStatus(service.buildStatus());
					service.notifyItemChanged();
				}
				long delay = NetworkUtils.isCellularConnected(service) ? AudioService.cellularStartDelay : AudioService.defaultStartDelay;
				service.startItemDelayed(service.currentItem.getKey(), delay);
				return;
			}
		}
		if (service.pendingRequest != null)
		{
			service.stopItem(service.pendingRequest.getKey());
			return;
		}
		else
		{
			return;
		}
	}
}
