/*
 * Makes a Glide request manager hand out GlideRequest builders and store its default options as
 * GlideRequestOptions. The as method is where builders are created. The other as*, load and
 * download methods delegate to the parent and cast the result, relying on the parent building its
 * requests through that overridden as. setRequestOptions converts any other RequestOptions into a
 * GlideRequestOptions before storing it. The default-options and listener methods return this
 * manager, so calls can be chained.
 */
package app.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.net.URL;

/**
 * {@link com.bumptech.glide.RequestManager} that hands out {@link GlideRequest}
 * builders and keeps its options as {@link GlideRequestOptions}.
 */
public class GlideRequests extends RequestManager {

  /**
   * Passes every argument straight to RequestManager, which keeps glide and context in the
   * inherited fields that as reads.
   */
  public GlideRequests(@NonNull Glide glide, @NonNull Lifecycle lifecycle,
      @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
    super(glide, lifecycle, treeNode, context);
  }

  @SuppressWarnings({"unchecked"})
  @Override
  public void setRequestOptions(@NonNull RequestOptions toSet) {
    // A GlideRequestOptions is stored as given, and anything else is copied into a new instance.
    // For example, a plain RequestOptions with centerCrop set becomes a fresh GlideRequestOptions
    // with centerCrop, and the caller's object itself is not passed on.
    if (toSet instanceof GlideRequestOptions) {
      super.setRequestOptions(toSet);
    } else {
      super.setRequestOptions(new GlideRequestOptions().applyOptions(toSet));
    }
  }

  @NonNull @SuppressWarnings({"unchecked"})
  @CheckResult public RequestBuilder as(@NonNull Class resourceClass) {
    // Builds the request directly rather than through super, so this is where builders get their
    // GlideRequest type; the raw return type keeps the parent's signature.
    return new GlideRequest<>(glide, this, resourceClass, context);
  }

  @NonNull @Override @SuppressWarnings({"unchecked"})
  @CheckResult public RequestBuilder asFile() {
    // asFile, download and downloadOnly all produce File requests. The casts here and below hold
    // only while the parent obtains its builder from this class's as.
    return (GlideRequest) super.asFile();
  }

  @NonNull @Override @SuppressWarnings({"unchecked"})
  @CheckResult public RequestBuilder download(@Nullable Object model) {
    return (GlideRequest) super.download(model);
  }

  @NonNull @Override @SuppressWarnings({"unchecked"})
  @CheckResult public RequestBuilder downloadOnly() {
    return (GlideRequest) super.downloadOnly();
  }

  @NonNull @Override @SuppressWarnings({"unchecked"})
  @CheckResult public RequestBuilder load(@Nullable Object model) {
    // load(Object) and the typed load overloads below decode as Drawable by default; call
    // asBitmap, asGif or asFile first for another resource type.
    return (GlideRequest) super.load(model);
  }

  @NonNull @Override @SuppressWarnings({"unchecked"})
  @CheckResult public RequestBuilder load(@Nullable byte[] model) {
    return (GlideRequest) super.load(model);
  }

  @Override @SuppressWarnings({"unchecked", "deprecation"})
  @CheckResult @Deprecated public RequestBuilder load(@Nullable URL model) {
    return (GlideRequest) super.load(model);
  }

  @NonNull @Override @SuppressWarnings({"unchecked"})
  @CheckResult public RequestBuilder load(@RawRes @DrawableRes @Nullable Integer model) {
    return (GlideRequest) super.load(model);
  }

  @NonNull @Override @SuppressWarnings({"unchecked"})
  @CheckResult public RequestBuilder load(@Nullable File model) {
    return (GlideRequest) super.load(model);
  }

  @NonNull @Override @SuppressWarnings({"unchecked"})
  @CheckResult public RequestBuilder load(@Nullable Uri model) {
    return (GlideRequest) super.load(model);
  }

  @NonNull @Override @SuppressWarnings({"unchecked"})
  @CheckResult public RequestBuilder load(@Nullable String model) {
    return (GlideRequest) super.load(model);
  }

  @NonNull @Override @SuppressWarnings({"unchecked"})
  @CheckResult public RequestBuilder load(@Nullable Drawable model) {
    return (GlideRequest) super.load(model);
  }

  @NonNull @Override @SuppressWarnings({"unchecked"})
  @CheckResult public RequestBuilder load(@Nullable Bitmap model) {
    return (GlideRequest) super.load(model);
  }

  @NonNull @Override @SuppressWarnings({"unchecked"})
  @CheckResult public RequestBuilder asDrawable() {
    return (GlideRequest) super.asDrawable();
  }

  @NonNull @Override @SuppressWarnings({"unchecked"})
  @CheckResult public RequestBuilder asGif() {
    return (GlideRequest) super.asGif();
  }

  @NonNull @Override @SuppressWarnings({"unchecked"})
  @CheckResult public RequestBuilder asBitmap() {
    return (GlideRequest) super.asBitmap();
  }

  @NonNull @Override @SuppressWarnings({"unchecked"})
  public RequestManager addDefaultRequestListener(
      RequestListener requestListener) {
    // The cast works because the parent returns this manager. The declared return type stays
    // RequestManager, so callers still need their own cast to chain GlideRequests-specific calls.
    return (GlideRequests) super.addDefaultRequestListener(requestListener);
  }

  @NonNull @Override @SuppressWarnings({"unchecked"})
  public synchronized RequestManager setDefaultRequestOptions(@NonNull RequestOptions requestOptions) {
    // Replaces the defaults. The new value is stored through setRequestOptions above, so it ends
    // up as a GlideRequestOptions.
    return (GlideRequests) super.setDefaultRequestOptions(requestOptions);
  }

  @NonNull @Override @SuppressWarnings({"unchecked"})
  public synchronized RequestManager applyDefaultRequestOptions(
      @NonNull RequestOptions requestOptions) {
    // Merges into the current defaults rather than replacing them, so the result keeps the
    // GlideRequestOptions type the stored options already have.
    return (GlideRequests) super.applyDefaultRequestOptions(requestOptions);
  }
}
