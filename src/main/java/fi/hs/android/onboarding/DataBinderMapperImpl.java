/*
 * Resolves the onboarding module's seven layouts to their binding classes for the data binding
 * runtime. INTERNAL_LAYOUT_ID_LOOKUP first turns a layout resource id into a small index. The root
 * view's tag is then checked against the expected layout tag before the matching binding is built.
 * Layouts not listed here return null, and collectDependencies names the mappers of other modules
 * that may handle them.
 */
package fi.hs.android.onboarding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import fi.hs.android.onboarding.databinding.OnboardingAccountMigrationBindingImpl;
import fi.hs.android.onboarding.databinding.OnboardingComponentFooterBindingImpl;
import fi.hs.android.onboarding.databinding.OnboardingComponentHeaderBindingImpl;
import fi.hs.android.onboarding.databinding.OnboardingLocationBindingImpl;
import fi.hs.android.onboarding.databinding.OnboardingLoginBindingImpl;
import fi.hs.android.onboarding.databinding.OnboardingNotificationsBindingImpl;
import fi.hs.android.onboarding.databinding.OnboardingTermsOfUseBindingImpl;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Maps layout resource ids to indexes 1 to 7; SparseIntArray.get returns 0 for an unlisted id,
   * which is why 0 means not handled.
   */
  public static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(7);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R$layout.onboarding_account_migration, 1);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R$layout.onboarding_component_footer, 2);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R$layout.onboarding_component_header, 3);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R$layout.onboarding_location, 4);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R$layout.onboarding_login, 5);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R$layout.onboarding_notifications, 6);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R$layout.onboarding_terms_of_use, 7);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Example: the login layout id maps to 5, so the switch builds the login binding if the tag
    // matches; an id from another module maps to 0 and falls through to null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A listed layout whose root view has no tag at all fails at once with a RuntimeException,
      // before the switch is reached.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  1: {
          // Each case accepts only the tag ending in _0; any other tag throws
          // IllegalArgumentException naming the tag received.
          if ("layout/onboarding_account_migration_0".equals(tag)) {
            return new OnboardingAccountMigrationBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for onboarding_account_migration is invalid. Received: " + tag);
        }
        case  2: {
          if ("layout/onboarding_component_footer_0".equals(tag)) {
            return new OnboardingComponentFooterBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for onboarding_component_footer is invalid. Received: " + tag);
        }
        case  3: {
          if ("layout/onboarding_component_header_0".equals(tag)) {
            return new OnboardingComponentHeaderBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for onboarding_component_header is invalid. Received: " + tag);
        }
        case  4: {
          if ("layout/onboarding_location_0".equals(tag)) {
            return new OnboardingLocationBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for onboarding_location is invalid. Received: " + tag);
        }
        case  5: {
          if ("layout/onboarding_login_0".equals(tag)) {
            return new OnboardingLoginBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for onboarding_login is invalid. Received: " + tag);
        }
        case  6: {
          if ("layout/onboarding_notifications_0".equals(tag)) {
            return new OnboardingNotificationsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for onboarding_notifications is invalid. Received: " + tag);
        }
        case  7: {
          if ("layout/onboarding_terms_of_use_0".equals(tag)) {
            return new OnboardingTermsOfUseBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for onboarding_terms_of_use is invalid. Received: " + tag);
        }
      }
    }
    // Reached for ids not in the lookup, leaving the view to other mappers.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(9);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.fenravo.android.DataBinderMapperImpl());
    result.add(new com.fenravo.snap.button.DataBinderMapperImpl());
    result.add(new fi.hs.android.common.api.DataBinderMapperImpl());
    result.add(new fi.hs.android.common.databinding.DataBinderMapperImpl());
    result.add(new fi.hs.android.dialogs.DataBinderMapperImpl());
    result.add(new fi.hs.android.inapppurchase.ui.DataBinderMapperImpl());
    result.add(new fi.hs.android.notificationsettings.DataBinderMapperImpl());
    result.add(new fi.hs.android.recyclerviewsegment.DataBinderMapperImpl());
    return result;
  }
}
