/*
 * Connects Glide's startup to OkHttpClientGlideModule. Glide loads this class by name, and each
 * configuration callback forwards to the single module instance held here.
 */
package com.bumptech.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import app.glide.GlideRequests;
import co.solvilix.android.threeds.ui.OkHttpClientGlideModule;
import com.bumptech.glide.manager.RequestManagerRetriever;

import java.util.Collections;
import java.util.Set;

/**
 * What Glide's annotation processor writes for {@link OkHttpClientGlideModule}: Glide finds this
 * class by name, runs the module through it and builds {@link GlideRequests} as request managers.
 */
@SuppressWarnings("unused")
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
  /**
   * Created along with this class, so every callback reaches the same module.
   */
  private final OkHttpClientGlideModule appGlideModule = new OkHttpClientGlideModule();

  /**
   * The Context is unused; only the constructor's shape matters to Glide's reflective lookup.
   */
  GeneratedAppGlideModuleImpl(Context context) {
  }

  @Override
  public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
    appGlideModule.applyOptions(context, builder);
  }

  @Override
  public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
    appGlideModule.registerComponents(context, glide, registry);
  }

  @Override
  public boolean isManifestParsingEnabled() {
    return appGlideModule.isManifestParsingEnabled();
  }

  @NonNull
  @Override
  Set<Class<?>> getExcludedModuleClasses() {
    // No manifest or library module is excluded.
    return Collections.emptySet();
  }

  @NonNull
  @Override
  RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
    // Glide builds its request managers as GlideRequests, so Glide.with returns that type.
    return GlideRequests::new;
  }
}
