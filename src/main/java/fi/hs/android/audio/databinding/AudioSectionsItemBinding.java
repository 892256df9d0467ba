/*
 * Abstract binding for one sections row, exposing the title and subtitle views and the bindable
 * SectionData. setData is left abstract for a subclass. The inflate methods load
 * R.layout.audio_sections_item and cast the result to this type.
 */
package fi.hs.android.audio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import fi.hs.android.audio.R;
import fi.hs.android.audio.sections.SectionData;

/**
 * Binding for R.layout.audio_sections_item: one section row with its title and subtitle.
 */
public abstract class AudioSectionsItemBinding extends ViewDataBinding {
  @NonNull
  public final TextView title;

  @NonNull
  public final TextView subtitle;

  /**
   * This field is read during each binding pass. Assigning it directly skips the dirty bit, so the
   * views keep their old values until setData or invalidateAll.
   */
  @Bindable
  public SectionData mData;

  public AudioSectionsItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView title, TextView subtitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.title = title;
    this.subtitle = subtitle;
  }

  public abstract void setData(@Nullable SectionData data);

  @Nullable
  public SectionData getData() {
    // Returns the last value stored in mData, or null before one is stored.
    return mData;
  }

  @NonNull
  public static AudioSectionsItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static AudioSectionsItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    return (AudioSectionsItemBinding)ViewDataBinding.inflateInternal(inflater, R.layout.audio_sections_item, root, attachToRoot, bindingComponent);
  }
}
