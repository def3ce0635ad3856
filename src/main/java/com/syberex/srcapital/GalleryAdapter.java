/*
 * Shows gallery images in a RecyclerView, one card per GalleryCards entry, with the picture loaded
 * by Glide and the caption below it. A long press dims the picture and shows save and share
 * buttons; a short tap hides them again. Saving or sharing first checks write permission and
 * reloads the image as a bitmap through Glide. It then writes the bitmap as a JPEG to an "images"
 * folder inside the public Pictures directory and asks the media scanner to index it. Finally it
 * either shows a toast or opens a share chooser with a FileProvider URI.
 */
package com.syberex.srcapital;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ImageViewHolder> {

    private Context mCtx;
    /**
     * Holds the caller's list, not a copy; binding and getItemCount read it directly, so changes
     * to it show up after the adapter is notified.
     */
    private List<GalleryCards> galleryCards;

    GalleryAdapter(Context mCtx, List<GalleryCards> galleryCards) {
        this.mCtx = mCtx;
        this.galleryCards = galleryCards;
    }

    @NonNull
    @Override
    public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, final int viewType) {

        LayoutInflater layoutInflater = LayoutInflater.from(mCtx);
        View view = layoutInflater.inflate(R.layout.galleryrvfile, parent, false);

        return new ImageViewHolder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull final ImageViewHolder holder, final int position) {

        final GalleryCards card = galleryCards.get(position);
        final Button saveButton = holder.getSaveBtn();
        final Button shareButton = holder.getShareBtn();
        final LinearLayout saveShare=holder.getLLSaveShare();
        // Each bind creates a new spinner, which shows until Glide delivers the image.
        CircularProgressDrawable circularProgressDrawable = new CircularProgressDrawable(mCtx);
        circularProgressDrawable.setStrokeWidth(5f);
        circularProgressDrawable.setCenterRadius(30f);
        circularProgressDrawable.start();

        Log.e("Temp is ",card.getImageUrl()+"");
        Glide.with(mCtx)
                .load(card.getImageUrl())
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .placeholder(circularProgressDrawable)
                .into(holder.imageView);

        holder.textView.setText(card.getInfo());
        // A recycled row starts out of save/share mode, so its buttons never act on the card it
        // showed before.
        holder.getImageView().setAlpha(1f);
        saveShare.setVisibility(View.INVISIBLE);

        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.getImageView().setAlpha(1f);
                saveShare.setVisibility(View.INVISIBLE);
            }
        });
        // The save and share listeners are set again on each long press, so they act on the card
        // bound at that moment. Returning true consumes the long press, so no click follows it.
        holder.imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                holder.getImageView().setAlpha(0.4f);
                saveShare.setVisibility(View.VISIBLE);
                saveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // When permission is missing, askPermission opens the system dialog, which
                        // answers later. The immediate re-check therefore usually fails, and the
                        // user must tap again after granting.
                        if (askPermission()) {
                            ConvertToBitmap(card.getImageUrl(),card.getInfo(),false);
                            saveShare.setVisibility(View.INVISIBLE);
                            holder.getImageView().setAlpha(1f);
                        } else {
                            Toast.makeText(mCtx, "Allow Write Permission", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                shareButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (askPermission()) {
                            ConvertToBitmap(card.getImageUrl(),card.getInfo(),true);
                            saveShare.setVisibility(View.INVISIBLE);
                            holder.getImageView().setAlpha(1f);
                        } else {
                            Toast.makeText(mCtx, "Allow Write Permission", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                return true;
            }
        });

    }
    /**
     * Returns true below Android M or when the permission is already held; otherwise it requests
     * the permission and returns the state right after the request.
     */
    private boolean askPermission(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(mCtx, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // The cast requires the adapter context to be an Activity. The request code is the
                // one GalleryImages handles.
                ActivityCompat.requestPermissions((Activity) mCtx, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, GalleryImages.MY_PERMISSIONS_REQUEST_WRITE_STORAGE);
                return ContextCompat.checkSelfPermission(mCtx, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    /**
     * Loads the image as a bitmap off the UI flow, saves it, and with share true also shares it.
     */
    private void ConvertToBitmap(final Uri uri, final String name,final boolean share) {

        Glide.with(mCtx)
                .load(uri)
                .asBitmap()
                .into(new SimpleTarget<Bitmap>(400, 400) {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                        AssignDirectory(resource, name,share);
                    }
                });
    }

    private void AssignDirectory(Bitmap resource, String name,boolean share){
        // The caption becomes the file name, so two cards with the same caption write to the same
        // file.
        String fileName = name + ".jpg";

        File directoryDest = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/images");
        String destinationPath = null;
        boolean success = true;
        // mkdirs runs only when the folder is missing. If it fails, or the file cannot be written,
        // destinationPath is null.
        if (!directoryDest.exists()) {
            success = directoryDest.mkdirs();
        }
        if (success) {
            File imageFile = new File(directoryDest, fileName);

            destinationPath = imageFile.getAbsolutePath();

            OutputStream out;
            try {
                out = new FileOutputStream(imageFile);
                // Quality 100 is the highest JPEG quality setting.
                resource.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.close();

            } catch (Exception e) {
                e.printStackTrace();
                destinationPath = null;
            }
        }
        // Any failure reaches SaveImage as a null path, which it reports with a toast.
        SaveImage(destinationPath,share);

    }

    /**
     * Scans and shares only a path that was written successfully; a null path ends with the
     * failure toast.
     */
    private void SaveImage(String finalPath,boolean share) {
        if (finalPath == null) {
            Toast.makeText(mCtx, "Image could not be saved",Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File file = new File(finalPath);
        // Other apps read the shared image through the app's FileProvider.
        Uri contentUri = FileProvider.getUriForFile(mCtx, mCtx.getPackageName() + ".fileprovider", file);
        Log.e("GalleryAdapter","URI IS: "+contentUri+" String IS: "+finalPath);
        // The media scanner adds the saved file to the device's gallery.
        intent.setData(Uri.fromFile(file));
        mCtx.sendBroadcast(intent);
        if(share){
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/jpeg");
            shareIntent.putExtra(Intent.EXTRA_STREAM,contentUri);
            // The read grant lets the app picked in the chooser open the content URI.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            mCtx.startActivity(Intent.createChooser(shareIntent,"Share Image"));
        }
        else {
            Toast.makeText(mCtx, "Image Saved to Disk",Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public int getItemCount() {
        return galleryCards.size();
    }

    /**
     * Looks up the row's views once per inflation, so binding only reads fields.
     */
    public class ImageViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout relativeLayout;
        ImageView imageView;
        TextView textView;
        Button saveBtn,shareBtn;
        LinearLayout saveShare;

        public RelativeLayout getRelativeLayout() {
            return relativeLayout;
        }
        Button getShareBtn() {
            return shareBtn;
        }

        Button getSaveBtn() {
            return saveBtn;
        }
        LinearLayout getLLSaveShare(){
            return saveShare;
        }
        public ImageView getImageView() {
            return imageView;
        }

        ImageViewHolder(@NonNull View itemView) {
            super(itemView);
            relativeLayout=itemView.findViewById(R.id.llGallery);
            imageView = itemView.findViewById(R.id.ivgallery);
            textView = itemView.findViewById(R.id.tvgallery);
            saveBtn=itemView.findViewById(R.id.btsave);
            shareBtn=itemView.findViewById(R.id.btshare);
            saveShare=itemView.findViewById(R.id.llsaveshare);
        }
    }
}
