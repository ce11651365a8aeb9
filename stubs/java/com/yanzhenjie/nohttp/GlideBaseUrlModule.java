// Part of the NoHttp replacement's setting, for Glide (a real package, which fetches on its own):
// a Glide module, named in the manifest, that sends Glide's image requests to the base URL of
// the system property nohttp.baseUrl as well, path and query kept (NoHttp.realUrl).
package com.yanzhenjie.nohttp;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.data.HttpUrlFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.stream.StreamModelLoader;
import com.bumptech.glide.module.GlideModule;

import java.io.IOException;
import java.io.InputStream;

public class GlideBaseUrlModule implements GlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
        glide.register(GlideUrl.class, InputStream.class, new ModelLoaderFactory<GlideUrl, InputStream>() {
            @Override
            public ModelLoader<GlideUrl, InputStream> build(Context context, GenericLoaderFactory factories) {
                return new StreamModelLoader<GlideUrl>() {
                    @Override
                    public DataFetcher<InputStream> getResourceFetcher(GlideUrl model, int width, int height) {
                        try {
                            return new HttpUrlFetcher(new GlideUrl(NoHttp.realUrl(model.toStringUrl())));
                        } catch (IOException e) {
                            return new HttpUrlFetcher(model);
                        }
                    }
                };
            }

            @Override
            public void teardown() {
            }
        });
    }
}
