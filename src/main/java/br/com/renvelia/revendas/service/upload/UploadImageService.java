/*
 * Bound service that uploads a list of image Uris one after another, each compressed,
 * Base64-encoded and sent as the only photo in a VehiclePhotos payload. A client binds, sets the
 * uris, the context and the payload through the binder, then calls startUpload, which hands these
 * references to an AsyncTask. The task sends one image, and the success callback advances the
 * index and calls doUpload for the next, so images go strictly in order. An error stops the chain
 * at that index. Progress, completion and errors all appear as one notification that each update
 * replaces.
 */
package br.com.renvelia.revendas.service.upload;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import br.com.renvelia.revendas.R;
import br.com.renvelia.revendas.model.ApiResponse;
import br.com.renvelia.revendas.payload.VehiclePhotos;
import br.com.renvelia.revendas.service.api.StockService;
import br.com.renvelia.revendas.service.api.listener.ItemListener;
import br.com.renvelia.revendas.util.ContextUtils;
import br.com.renvelia.revendas.util.FileLogger;
import br.com.renvelia.revendas.views.fragments.ConnectionErrorDialogFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UploadImageService extends Service {
	/**
	 * Created in the constructor and handed to clients by onBind, which also links it back to this
	 * service.
	 */
	private UploadBinder binder;
	/**
	 * Optional; it is told after every successful photo, not only after the last one.
	 */
	private UploadImageService.UploadListener listener;
	private Context context;
	/**
	 * Starts empty, so a task started before setUris sends nothing: doUpload then shows "Imagem
	 * 0", because max is 0, and returns.
	 */
	private List<Uri> uris = new ArrayList<>();
	private VehiclePhotos imageList;

	public UploadImageService() {
		this.binder = new UploadBinder();
	}

	/**
	 * Reads the fields at call time, so the setters must run first; each call starts a new task
	 * whose index begins at 0.
	 */
	public void startUpload() {
		UploadImageService.UploadTask task = new UploadImageService.UploadTask();
		task.setUris(this.uris);
		task.setContext(this.context);
		task.setImageList(this.imageList);
		task.setService(this);
		task.execute();
	}

	public void setListener(UploadListener listener) {
		this.listener = listener;
	}

	public void setUris(List<Uri> uris) {
		this.uris = uris;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void setImageList(VehiclePhotos imageList) {
		this.imageList = imageList;
	}

	@Override
	public IBinder onBind(Intent intent) {
		this.binder.setService(this);
		return this.binder;
	}

	/**
	 * When max is 0 the title is the template plus the counter, as the error paths use it, e.g. a
	 * failure at index 2 shows "Erro ao salvar foto 2". Otherwise the title is the sending text or
	 * the finished text. The bar stays indeterminate until counter equals max, e.g. 3 of 3 gives a
	 * full determinate bar.
	 */
	private void showNotification(String template, int counter, int max) {
		String msg = "Sua(s) foto(s) está sendo enviada...";
		if (counter == max) {
			msg = "Foto(s) enviada(s) com sucesso.";
		}

		String message = max == 0 ? template + " " + counter : msg;
		Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		NotificationCompat.Builder notificationBuilder = (new NotificationCompat.Builder(this, "Aviso upload de fotos")).setSmallIcon(R.drawable.carros).setContentTitle(message).setAutoCancel(true).setProgress(max, counter, true).setNumber(1).setPriority(NotificationCompat.PRIORITY_DEFAULT).setSound(alarmSound);
		if (counter == max) {
			notificationBuilder.setProgress(max, counter, false);
		}

		NotificationManager notificationManager = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification channels exist only from Android O. CHANNEL_ID matches the id given to the
		// builder, so the notification is posted to this channel, and creating the channel again
		// on each update is allowed by the platform.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			String CHANNEL_ID = "Aviso upload de fotos";
			String CHANNEL_NAME = "Avisos";
			String CHANNEL_DESCRIPTION = "Upload de fotos";
			int importance = NotificationManager.IMPORTANCE_DEFAULT;
			AudioAttributes att = (new AudioAttributes.Builder()).setUsage(AudioAttributes.USAGE_NOTIFICATION).build();
			NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance);
			mChannel.setDescription(CHANNEL_DESCRIPTION);
			mChannel.enableLights(true);
			mChannel.setSound(alarmSound, att);
			mChannel.setLightColor(Color.BLUE);
			notificationManager.createNotificationChannel(mChannel);
		}

		// The fixed id 0 makes every update replace the previous notification instead of adding a
		// new one.
		notificationManager.notify(0, notificationBuilder.build());
	}

	public interface UploadListener {
		void onFinished();
	}

	/**
	 * Holds its own references to the uris, payload and context, plus the index of the image being
	 * sent; the index only grows in the success callback.
	 */
	class UploadTask extends AsyncTask<Void, Void, Void> {
		private List<Uri> uris = new ArrayList<>();
		private VehiclePhotos imageList;
		private int index = 0;
		private Context context;
		private StockService api = new StockService();
		private UploadImageService service;

		UploadTask() {
		}

		public void setUris(List<Uri> uris) {
			this.uris = uris;
		}

		public void setImageList(VehiclePhotos imageList) {
			this.imageList = imageList;
		}

		public void setContext(Context context) {
			this.context = context;
		}

		// Uploads the image at the current index; the next one is started from the upload callback
		protected synchronized Void doUpload(Void... voids) {
			UploadImageService.this.showNotification("Imagem", this.index, this.uris.size());
			if (this.index < this.uris.size()) {
				Log.d("teste counter", String.valueOf(this.index));
				Uri uri = this.uris.get(this.index);
				Log.d("teste uri", String.valueOf(this.uris.get(this.index).getPath()));
				// Compresses the image and uses the returned Uri in place of the original; the log
				// entry records the original Uri, the compressed Uri and the index.
				Uri newUri = ContextUtils.compressAndGetUri(UploadImageService.this.getApplicationContext(), new File(uri.getPath()));
				FileLogger logger = new FileLogger();
				logger.writeLog("doInBackground", "logsImagens", this.uris.get(this.index), newUri, this.index);
				// Strips the file scheme so that the Base64 helper receives a plain path.
				String imagePath = newUri.toString().replaceAll("file://", "");
				// Clearing the list first keeps each request to exactly one photo.
				this.imageList.getPhotos().clear();
				this.imageList.getPhotos().add(ContextUtils.encodeImageToBase64(this.context, imagePath));
				Log.d("async task", "iniciou serviço de upload para o indice " + String.valueOf(this.index));
				this.uploadAt(this.index);
			}

			return null;
		}

		/**
		 * Shows the finished notification with index equal to the list size, e.g. 3 of 3, then
		 * calls finalize on the service and only prints anything it throws.
		 */
		private void onUploadFinished() {
			UploadImageService.this.showNotification("Finalizado", this.index, this.uris.size());

			try {
				this.service.finalize();
			} catch (Throwable throwable) {
				throwable.printStackTrace();
			}

		}

		public void setService(UploadImageService service) {
			this.service = service;
		}

		@Override
		protected Void doInBackground(Void... voids) {
			return this.doUpload(voids);
		}

		/**
		 * Sends the payload that doUpload prepared; the callbacks below decide whether another
		 * image follows.
		 */
		private void uploadAt(int index) {
			this.api.savePhoto(this.context, this.imageList, new ItemListener<ApiResponse<Object>>() {
				@Override
				public void onSuccess(ApiResponse<Object> response) {
					// The index advances before the check: with 3 uris, a success at index 2 makes
					// it 3 and ends the run, while a smaller value prepares and sends the next
					// image.
					UploadTask.this.index++;
					if (UploadTask.this.index >= UploadTask.this.uris.size()) {
						UploadTask.this.onUploadFinished();
					} else {
						UploadTask.this.doUpload();
					}

					if (UploadImageService.this.listener != null) {
						UploadImageService.this.listener.onFinished();
					}

				}

				@Override
				public void onError(String message) {
					// Both error callbacks leave the index unchanged and start no further upload,
					// so the run stops at this image; passing max 0 selects the template title.
					UploadImageService.this.showNotification("Erro ao salvar foto", UploadTask.this.index, 0);
				}

				@Override
				public void onError(String message, ConnectionErrorDialogFragment.ErrorType errorType) {
					UploadImageService.this.showNotification("Falha de conexão", UploadTask.this.index, 0);
				}
			});
		}
	}
}
