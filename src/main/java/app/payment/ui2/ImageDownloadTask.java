/*
 * Fetches an image from a URL on a background thread, shows it in the given ImageView on the UI
 * thread, and stores it as a PNG named fileName in a pweImages folder under the app cache. A
 * failed download yields a null bitmap, which onPostExecute ignores.
 */
package app.payment.ui2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.security.SecureRandom;

public final class ImageDownloadTask extends AsyncTask<String, Void, Bitmap> {


	public final SecureRandom random = new SecureRandom();

	public final ImageView imageView;

	public final Context context;

	public String fileName = "";

	public ImageDownloadTask(Context context, String fileName, ImageView imageView) {
        this.context = context;
        this.fileName = fileName;
        this.imageView = imageView;
	}
	
	@Override
	public final Bitmap doInBackground(String... params) {
		// params[0] is opened as the URL; any further parameters are ignored.
		String bankCode = params[0];
		Bitmap bitmap = null;
		InputStream in = null;
        try {
            in = (InputStream) new URL(bankCode).getContent();
            bitmap = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            // a failed download leaves the bitmap null
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            // Waits a random 0 to 399 ms before returning, which delays display; an interrupt is
            // only logged and the bitmap is still returned.
            Thread.sleep(random.nextInt(400));
        } catch (InterruptedException ie) {
            ie.printStackTrace();
        }
        return bitmap;
	}

    @Override
    public final void onPostExecute(Bitmap bitmap) {
        super.onPostExecute(bitmap);
        if(bitmap != null){
            imageView.setImageBitmap(bitmap);
            FileOutputStream fos = null;
            try {
                File dir = new File(context.getCacheDir(), "pweImages");
                if (!dir.exists()) {
                    // mkdir creates just this one folder, inside the existing cache directory.
                    dir.mkdir();
                }
                File file = new File(dir, fileName);
                if (!file.exists()) {
                    file.createNewFile();
                }
                // FileOutputStream truncates an existing file, so a repeat download for the same
                // fileName overwrites the old image.
                fos = new FileOutputStream(file);
                // PNG is lossless, so the quality value 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (fos != null) {
                        fos.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
