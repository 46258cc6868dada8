/*
 * Handles the outcome of deleting one key's cached file. On success, the entry is marked not
 * complete, its status is reset to READY and a deletion broadcast is sent. On failure, an error
 * message that names the path is broadcast for the key.
 */
package com.mivorio.dev19570.app143270;

final class FileDeleteRequest 
	implements DeleteCallback
{

	final AudioCacheService service;
	final String key;
	final String path;

	FileDeleteRequest(AudioCacheService service, String key, String path) 
	{
		this.service = service;
		this.key = key;
		this.path = path;
	}

	@Override
	public final void onResult(boolean isDeleted)
	{
		if (isDeleted)
		{
			service.cache.setComplete(key, false);
			service.cache.setStatus(key, CacheStatus.READY);
			service.broadcastDeleted(key, path);
		}
		else
		{
			service.broadcastErrorMessage(key, service.getString(R.string.unable_to_delete_file, new Object[] {
				path
			}));
		}
	}
}
