/*
 * Binder that onBind returns to clients of the upload service. It keeps a reference to the service
 * and passes startUpload and every setter straight to it, so setService, which onBind calls, must
 * run before any forwarding call.
 */
package br.com.renvelia.revendas.service.upload;

import android.content.Context;
import android.net.Uri;
import android.os.Binder;

import br.com.renvelia.revendas.payload.VehiclePhotos;

import java.util.List;

public class UploadBinder extends Binder {
	private UploadImageService service;

	public void setService(UploadImageService service) {
		this.service = service;
	}

	public UploadImageService getService() {
		return this.service;
	}

	public void startUpload() {
		this.service.startUpload();
	}

	public void setUris(List<Uri> uris) {
		this.service.setUris(uris);
	}

	public void setContext(Context context) {
		this.service.setContext(context);
	}

	public void setImageList(VehiclePhotos imageList) {
		this.service.setImageList(imageList);
	}
}
