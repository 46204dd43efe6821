/*
 * Loads a list image off the UI thread. The constructor fills a LoadingAsync and starts it. The
 * task polls the files directory until the image for its position exists or the owning activity
 * finishes, and onPostExecute then puts the result into the ImageView. The context must be an
 * Activity, because the loop casts it to check isFinishing.
 */
package com.pelrovan.list;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class LoadImg {

    public LoadImg(Context context,ImageView imageView,int _index){
        LoadingAsync loadingAsync=new LoadingAsync();
        loadingAsync.position =_index;
        loadingAsync.imageView =imageView;
        loadingAsync.context =context;
        // the wait for the image runs beside the other tasks, not in their serial queue
        loadingAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private class LoadingAsync extends AsyncTask<Void ,Void ,Bitmap>{
        public Context context;
        public int position;
        public ImageView imageView;

        @Override
        protected Bitmap doInBackground(Void... voids) {
            Bitmap bitmap=null;
            File filesDir=context.getFilesDir();
            // For position 3 this is list_ad/img3.jpg under the app's files directory.
            File file=new File(filesDir,"list_ad/img" + position + ".jpg");
            Boolean loaded=false;
            // Sleeps 1 s, 2 s, 3 s and so on, and exits once the file opens or the list is closed.
            int delay=1000;
            // retry with a growing delay until the image file exists
            while (!loaded && !((Activity) context).isFinishing()){
                try {
                    InputStream inputStream = new FileInputStream(file);
                    BitmapFactory.Options options=new BitmapFactory.Options();
                    // Decodes at half width and half height, so an 800x600 file becomes a 400x300
                    // bitmap using a quarter of the memory.
                    options.inSampleSize=2;
                    options.inJustDecodeBounds=false;
                    bitmap = BitmapFactory.decodeStream(inputStream,null,options);
                    loaded=true;
                    inputStream.close();
                }catch (FileNotFoundException e){
                    try {
                        // After n misses the task has slept a total of 1+2+...+n seconds, for
                        // example 10 s after four misses.
                        Thread.sleep(delay);
                        delay+=1000;
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                    e.printStackTrace();
                }catch (IOException e){
                    e.printStackTrace();
                }
            }

            // The result is null when the loop ended because the activity finished or when
            // decoding failed. In that case setImageBitmap(null) leaves the view empty.
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            imageView.setImageBitmap(bitmap);
            super.onPostExecute(bitmap);
        }
    }

}
