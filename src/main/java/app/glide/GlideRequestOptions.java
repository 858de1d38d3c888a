/*
 * Narrows the return type of the chained setters it overrides, so a chain such as new
 * GlideRequestOptions().centerCrop().override(100) stays typed as GlideRequestOptions. Each method
 * delegates to the parent and casts what comes back. The class keeps no state of its own, so
 * option values, locking and auto-clone behaviour all live in the parent. Each cast relies on the
 * parent returning either this object or a clone of it, since Object.clone keeps the runtime
 * class; any other result would throw ClassCastException.
 */
package app.glide;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * {@link com.bumptech.glide.request.RequestOptions} subclass whose chained
 * setters hand back instances of this class.
 */
public final class GlideRequestOptions extends RequestOptions implements Cloneable {

  /**
   * @see RequestOptions#apply(BaseRequestOptions)
   */
  @NonNull @CheckResult
  public GlideRequestOptions applyOptions(@NonNull BaseRequestOptions<?> requestOptions) {
    // Takes BaseRequestOptions<?> rather than the raw type, so it is a separate method from apply
    // below, though both merge the argument's set values in through the same parent call.
    // GlideRequests uses it to turn a plain RequestOptions into this type.
    return (GlideRequestOptions) super.apply(requestOptions);
  }

  @Override
  @NonNull
  public GlideRequestOptions autoClone() {
    // Locks the options but lets later setters work on a clone instead of throwing, so shared
    // defaults can be extended without changing them.
    return (GlideRequestOptions) super.autoClone();
  }

  @Override
  @NonNull
  public GlideRequestOptions lock() {
    // After this, setters on the same instance fail unless autoClone was used. The cast holds
    // because lock returns this instance.
    return (GlideRequestOptions) super.lock();
  }

  @Override
  @NonNull
  @CheckResult
  public GlideRequestOptions apply(@NonNull BaseRequestOptions o) {
    // Unlike applyOptions, this keeps the parent's raw BaseRequestOptions parameter, so it can
    // stand as a true override.
    return (GlideRequestOptions) super.apply(o);
  }

  @Override
  @NonNull
  @CheckResult
  public GlideRequestOptions dontAnimate() {
    return (GlideRequestOptions) super.dontAnimate();
  }

  @Override
  @NonNull
  @CheckResult
  public GlideRequestOptions dontTransform() {
    return (GlideRequestOptions) super.dontTransform();
  }

  @Override
  @NonNull
  @CheckResult
  public GlideRequestOptions transform(@NonNull Class aClass,
      @NonNull Transformation transformation) {
    // Applies the transformation only to resources of the given class. The raw Class and
    // Transformation parameters mirror the parent, so nothing at compile time ties the two types
    // together.
    return (GlideRequestOptions) super.transform(aClass, transformation);
  }

  @Override
  @NonNull
  @CheckResult
  public GlideRequestOptions optionalTransform(@NonNull Class aClass,
      @NonNull Transformation transformation) {
    // Behaves like transform(Class, Transformation) but is optional: a load whose resource class
    // has no matching transformation proceeds untransformed instead of failing.
    return (GlideRequestOptions) super.optionalTransform(aClass, transformation);
  }

  @Override
  @NonNull
  @CheckResult
  public GlideRequestOptions optionalTransform(@NonNull Transformation transformation) {
    return (GlideRequestOptions) super.optionalTransform(transformation);
  }

  @Override
  @NonNull
  @CheckResult
  @Deprecated
  public GlideRequestOptions transforms(@NonNull Transformation[] transformations) {
    // Deprecated in the parent in favour of the varargs transform that the next override forwards.
    return (GlideRequestOptions) super.transforms(transformations);
  }

  @Override
  @NonNull
  @CheckResult
  public GlideRequestOptions transform(@NonNull Transformation[] transformations) {
    // Several transformations are combined into one, and each runs on the previous one's output,
    // so array order changes the result.
    return (GlideRequestOptions) super.transform(transformations);
  }

  @Override
  @NonNull
  @CheckResult
  public GlideRequestOptions transform(@NonNull Transformation transformation) {
    return (GlideRequestOptions) super.transform(transformation);
  }

  @Override
  @NonNull
  @CheckResult
  public GlideRequestOptions circleCrop() {
    return (GlideRequestOptions) super.circleCrop();
  }

  @Override
  @NonNull
  @CheckResult
  public GlideRequestOptions optionalCircleCrop() {
    // Each optional* variant of the crop and fit setters differs from its plain form in the same
    // way optionalTransform differs from transform.
    return (GlideRequestOptions) super.optionalCircleCrop();
  }

  @Override
  @NonNull
  @CheckResult
  public GlideRequestOptions centerInside() {
    return (GlideRequestOptions) super.centerInside();
  }

  @Override
  @NonNull
  @CheckResult
  public GlideRequestOptions optionalCenterInside() {
    return (GlideRequestOptions) super.optionalCenterInside();
  }

  @Override
  @NonNull
  @CheckResult
  public GlideRequestOptions fitCenter() {
    return (GlideRequestOptions) super.fitCenter();
  }

  @Override
  @NonNull
  @CheckResult
  public GlideRequestOptions optionalFitCenter() {
    return (GlideRequestOptions) super.optionalFitCenter();
  }

  @Override
  @NonNull
  @CheckResult
  public GlideRequestOptions centerCrop() {
    return (GlideRequestOptions) super.centerCrop();
  }

  @Override
  @NonNull
  @CheckResult
  public GlideRequestOptions optionalCenterCrop() {
    return (GlideRequestOptions) super.optionalCenterCrop();
  }

  @Override
  @NonNull
  @CheckResult
  public GlideRequestOptions timeout(@IntRange(from = 0) int i) {
    // The IntRange and FloatRange annotations here and below are lint checks only, so nothing in
    // this class rejects a negative or out-of-range value at run time.
    return (GlideRequestOptions) super.timeout(i);
  }

  @Override
  @NonNull
  @CheckResult
  public GlideRequestOptions downsample(@NonNull DownsampleStrategy downsampleStrategy) {
    return (GlideRequestOptions) super.downsample(downsampleStrategy);
  }

  @Override
  @NonNull
  @CheckResult
  public GlideRequestOptions disallowHardwareConfig() {
    return (GlideRequestOptions) super.disallowHardwareConfig();
  }

  @Override
  @NonNull
  @CheckResult
  public GlideRequestOptions format(@NonNull DecodeFormat decodeFormat) {
    return (GlideRequestOptions) super.format(decodeFormat);
  }

  @Override
  @NonNull
  @CheckResult
  public GlideRequestOptions frame(@IntRange(from = 0) long l) {
    // Selects a video frame by its time position, which Glide reads in microseconds.
    return (GlideRequestOptions) super.frame(l);
  }

  @Override
  @NonNull
  @CheckResult
  public GlideRequestOptions encodeQuality(@IntRange(from = 0, to = 100) int i) {
    return (GlideRequestOptions) super.encodeQuality(i);
  }

  @Override
  @NonNull
  @CheckResult
  public GlideRequestOptions encodeFormat(@NonNull Bitmap.CompressFormat compressFormat) {
    return (GlideRequestOptions) super.encodeFormat(compressFormat);
  }

  @Override
  @NonNull
  @CheckResult
  public GlideRequestOptions decode(@NonNull Class aClass) {
    return (GlideRequestOptions) super.decode(aClass);
  }

  @Override
  @NonNull
  @CheckResult
  public GlideRequestOptions set(@NonNull Option o, @NonNull Object o1) {
    // With raw parameters, the value's type is not checked against the option's type at compile
    // time, so a mismatch shows only when the option is read.
    return (GlideRequestOptions) super.set(o, o1);
  }

  @Override
  @CheckResult
  public GlideRequestOptions clone() {
    // Unlike the setters, this carries no @NonNull. The copy is a GlideRequestOptions because
    // Object.clone keeps the runtime class, and Glide returns it unlocked so it can be changed
    // again.
    return (GlideRequestOptions) super.clone();
  }

  @Override
  @NonNull
  @CheckResult
  public GlideRequestOptions signature(@NonNull Key key) {
    // The key becomes part of the cache key, so changing it makes Glide miss entries cached under
    // a different key.
    return (GlideRequestOptions) super.signature(key);
  }

  @Override
  @NonNull
  @CheckResult
  public GlideRequestOptions override(int i) {
    // A single size is used for both width and height, so override(200) acts like override(200,
    // 200).
    return (GlideRequestOptions) super.override(i);
  }

  @Override
  @NonNull
  @CheckResult
  public GlideRequestOptions override(int i, int i1) {
    return (GlideRequestOptions) super.override(i, i1);
  }

  @Override
  @NonNull
  @CheckResult
  public GlideRequestOptions skipMemoryCache(boolean b) {
    return (GlideRequestOptions) super.skipMemoryCache(b);
  }

  @Override
  @NonNull
  @CheckResult
  public GlideRequestOptions theme(@Nullable Resources.Theme theme) {
    return (GlideRequestOptions) super.theme(theme);
  }

  @Override
  @NonNull
  @CheckResult
  public GlideRequestOptions error(@DrawableRes int i) {
    return (GlideRequestOptions) super.error(i);
  }

  @Override
  @NonNull
  @CheckResult
  public GlideRequestOptions error(@Nullable Drawable drawable) {
    return (GlideRequestOptions) super.error(drawable);
  }

  @Override
  @NonNull
  @CheckResult
  public GlideRequestOptions fallback(@DrawableRes int i) {
    return (GlideRequestOptions) super.fallback(i);
  }

  @Override
  @NonNull
  @CheckResult
  public GlideRequestOptions fallback(@Nullable Drawable drawable) {
    return (GlideRequestOptions) super.fallback(drawable);
  }

  @Override
  @NonNull
  @CheckResult
  public GlideRequestOptions placeholder(@DrawableRes int i) {
    return (GlideRequestOptions) super.placeholder(i);
  }

  @Override
  @NonNull
  @CheckResult
  public GlideRequestOptions placeholder(@Nullable Drawable drawable) {
    return (GlideRequestOptions) super.placeholder(drawable);
  }

  @Override
  @NonNull
  @CheckResult
  public GlideRequestOptions priority(@NonNull Priority priority) {
    return (GlideRequestOptions) super.priority(priority);
  }

  @Override
  @NonNull
  @CheckResult
  public GlideRequestOptions diskCacheStrategy(@NonNull DiskCacheStrategy diskCacheStrategy) {
    return (GlideRequestOptions) super.diskCacheStrategy(diskCacheStrategy);
  }

  @Override
  @NonNull
  @CheckResult
  public GlideRequestOptions onlyRetrieveFromCache(boolean b) {
    // With true, a load that misses both the memory and disk caches fails instead of fetching from
    // the source.
    return (GlideRequestOptions) super.onlyRetrieveFromCache(b);
  }

  @Override
  @NonNull
  @CheckResult
  public GlideRequestOptions useAnimationPool(boolean b) {
    return (GlideRequestOptions) super.useAnimationPool(b);
  }

  @Override
  @NonNull
  @CheckResult
  public GlideRequestOptions useUnlimitedSourceGeneratorsPool(boolean b) {
    return (GlideRequestOptions) super.useUnlimitedSourceGeneratorsPool(b);
  }

  @Override
  @NonNull
  @CheckResult
  public GlideRequestOptions sizeMultiplier(@FloatRange(from = 0, to = 1) float v) {
    // Scales the target size before loading. For example, 0.5 on a 400 by 200 target loads at 200
    // by 100.
    return (GlideRequestOptions) super.sizeMultiplier(v);
  }
}
