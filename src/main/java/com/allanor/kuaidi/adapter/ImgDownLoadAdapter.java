/*
 * Binds a list of image URLs to grid cells, loading each through the shared Universal Image Loader
 * instance with memory and disk caching, and opens ImagePagerActivity when a cell is tapped. While
 * images load, the adapter collects the disk-cache file path of each successfully loaded image
 * into a list that callers read through getPaths. The URL list given to the constructor is the
 * same list the ArrayAdapter displays and the click handler reads, so changes to it affect both.
 */
package com.allanor.kuaidi.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.allanor.kuaidi.R;
import com.allanor.kuaidi.activity.ImagePagerActivity;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImgDownLoadAdapter extends ArrayAdapter<String>{
    private LayoutInflater inflater;
    private Context context;
    private ArrayList<String> urls;
    /**
     * Disk-cache paths of loaded images, filled asynchronously in onLoadingComplete; it starts
     * empty and holds each path at most once.
     */
    private List<String> paths;

    public ImgDownLoadAdapter(Context context,ArrayList<String> objects) {
        super(context,0, objects);
        this.context=context;
        this.inflater = LayoutInflater.from(context);
        urls=objects;
        paths=new ArrayList<String>();
    }
    
    public List<String> getPaths() {
        return paths;
    }
    
    public List<String> getUrls() {
        return urls;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        UrlViewHolder holder;
        // Cells are reused: a new cell is inflated and its holder stored as the tag only when
        // convertView is null.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_img_gridview, parent, false);
            holder = new UrlViewHolder();
            holder.image=(ImageView) convertView.findViewById(R.id.item_img_image);
            convertView.setTag(holder);
        } else {
            holder = (UrlViewHolder)convertView.getTag();
        }
        final String img_path=getItem(position);
        // RGB_565 and IN_SAMPLE_INT keep decoded bitmaps smaller in memory; the same options are
        // rebuilt on every call.
        ImageLoader.getInstance().displayImage(img_path,holder.image, 
                new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).build(),
                new ImageLoadingListener() {
                    // The load-failure image also serves as the picture shown while loading is in
                    // progress.
                    @Override
                    public void onLoadingStarted(String imageUri, View imageView) {
                        ((ImageView)imageView).setImageResource(R.mipmap.img_load_fail);
                    }
                    
                    @Override
                    public void onLoadingFailed(String imageUri, View imageView, FailReason failReason) {
                        ((ImageView)imageView).setImageResource(R.mipmap.img_load_fail);
                    }
                    
                    @Override
                    public void onLoadingComplete(String imageUri, View imageView, Bitmap loadedImage) {  
                        try {
                            ((ImageView)imageView).setImageBitmap(loadedImage);
                            // After display, the cached file for this URL is looked up so its path
                            // can be recorded; any exception here, such as when no cached file is
                            // found, is caught and printed, leaving the list unchanged.
                            DiskCache diskCache=ImageLoader.getInstance().getDiskCache();
                            File findInCache = DiskCacheUtils.findInCache(img_path, diskCache);
                            String path=findInCache.getPath();
                            // The contains check keeps duplicates out when the same cell is bound
                            // again.
                            if(!paths.contains(path)){
                                paths.add(findInCache.getPath());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    
                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {}
                });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null or empty URL list makes the tap do nothing.
                if(urls!=null&&urls.size()!=0){
                    ArrayList<String> paths=new ArrayList<String>() ;
                    for(String s:urls){
                        // Full-size URLs are derived by removing the thumbnail segment:
                        // a/thumb.jpg becomes a/jpg, and URLs without /thumb. pass through
                        // unchanged; this local list is separate from the paths field.
                        if(s.contains("/thumb.")){
                            s=s.replace("/thumb.", "/");
                            paths.add(s);
                        }else{
                            paths.add(s);
                        }
                    }
                    // The tapped position becomes the starting index, so it must line up with
                    // positions in urls.
                    imageBrower(position, paths);
                }
            }
        });
        return convertView;
    }
    
    
    
    /**
     * 打开图片查看器
     * 
     * @param position
     * @param urls
     */
    private void imageBrower(int position, ArrayList<String> urls) {
        // The pager receives the list under image_urls and the start index under image_index,
        // launched from the adapter's context.
        Intent intent = new Intent(getContext(), ImagePagerActivity.class);
        intent.putExtra("image_urls", urls);
        intent.putExtra("image_index", position);
        getContext().startActivity(intent);
    }
    
    
    /**
     * Caches the cell's ImageView so reused cells skip findViewById.
     */
    private class UrlViewHolder {
        private ImageView image;
    }

}
