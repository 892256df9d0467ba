/*
 * Maps the layout resource ids of the article screens to the binding objects that attach data to
 * an already inflated view. A resource id is first turned into a dense internal number from 1 to
 * 60 through a static table. getDataBinder then uses that number to pick one of two helper
 * methods. The chosen helper compares the view's tag against the exact layout path it expects, and
 * this is how the default and wide-screen versions of one layout are told apart. Ids not in the
 * table give null, which leaves the caller free to try other mappers, such as those returned by
 * collectDependencies.
 */
package fi.hs.android.article;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import fi.hs.android.article.databinding.ArticleActivityBindingImpl;
import fi.hs.android.article.databinding.ArticleActivityBindingSw600dpImpl;
import fi.hs.android.article.databinding.ArticleActivityContentBindingImpl;
import fi.hs.android.article.databinding.ArticleAdvertBottomLineBindingImpl;
import fi.hs.android.article.databinding.ArticleAdvertTopLineBindingImpl;
import fi.hs.android.article.databinding.ArticleBackButtonBindingImpl;
import fi.hs.android.article.databinding.ArticleBodyBlockquoteBindingImpl;
import fi.hs.android.article.databinding.ArticleBodyCitationBindingImpl;
import fi.hs.android.article.databinding.ArticleBodyEmbeddedBindingImpl;
import fi.hs.android.article.databinding.ArticleBodyEmbeddedErrorBindingImpl;
import fi.hs.android.article.databinding.ArticleBodyListOrderedBindingImpl;
import fi.hs.android.article.databinding.ArticleBodyListUnorderedBindingImpl;
import fi.hs.android.article.databinding.ArticleBodyParagraphBindingImpl;
import fi.hs.android.article.databinding.ArticleBodyParagraphLeftAlignedPictureBindingImpl;
import fi.hs.android.article.databinding.ArticleBodyParagraphRightAlignedPictureBindingImpl;
import fi.hs.android.article.databinding.ArticleBodyPictureBindingImpl;
import fi.hs.android.article.databinding.ArticleBodySubtitle10BindingImpl;
import fi.hs.android.article.databinding.ArticleBodySubtitle20BindingImpl;
import fi.hs.android.article.databinding.ArticleBodyVideoBindingImpl;
import fi.hs.android.article.databinding.ArticleCommentsBindingImpl;
import fi.hs.android.article.databinding.ArticleComponentPictureBylineBindingImpl;
import fi.hs.android.article.databinding.ArticleComponentPictureCaptionBindingImpl;
import fi.hs.android.article.databinding.ArticleComponentTitleBindingImpl;
import fi.hs.android.article.databinding.ArticleContentBindingImpl;
import fi.hs.android.article.databinding.ArticleContentNormalBindingImpl;
import fi.hs.android.article.databinding.ArticleContentNormalBindingSw600dpImpl;
import fi.hs.android.article.databinding.ArticleContentTotalHtmlBindingImpl;
import fi.hs.android.article.databinding.ArticleDividerBindingImpl;
import fi.hs.android.article.databinding.ArticleDividerThickBindingImpl;
import fi.hs.android.article.databinding.ArticleDynamicSpacerBindingImpl;
import fi.hs.android.article.databinding.ArticleEmptyBindingImpl;
import fi.hs.android.article.databinding.ArticleFactBoxFooterBindingImpl;
import fi.hs.android.article.databinding.ArticleFactBoxHeaderBindingImpl;
import fi.hs.android.article.databinding.ArticleFactBoxLabelBindingImpl;
import fi.hs.android.article.databinding.ArticleFactBoxParagraphBindingImpl;
import fi.hs.android.article.databinding.ArticleHeadDateBindingImpl;
import fi.hs.android.article.databinding.ArticleHeadDepartmentBindingImpl;
import fi.hs.android.article.databinding.ArticleHeadEditorsBindingImpl;
import fi.hs.android.article.databinding.ArticleHeadLiveNotificationBindingImpl;
import fi.hs.android.article.databinding.ArticleHeadMainMediaBindingImpl;
import fi.hs.android.article.databinding.ArticleHeadMainMediaXlBindingImpl;
import fi.hs.android.article.databinding.ArticleHeadMainMediaXxlBindingImpl;
import fi.hs.android.article.databinding.ArticleHeadPictureBylineBindingImpl;
import fi.hs.android.article.databinding.ArticleHeadPictureCaptionBindingImpl;
import fi.hs.android.article.databinding.ArticleHeadSubheaderBindingImpl;
import fi.hs.android.article.databinding.ArticleHeadTitleBindingImpl;
import fi.hs.android.article.databinding.ArticleLinkBindingImpl;
import fi.hs.android.article.databinding.ArticleLinksTitleBindingImpl;
import fi.hs.android.article.databinding.ArticlePaywallBindingImpl;
import fi.hs.android.article.databinding.ArticlePremiumSubscribersNoteBindingImpl;
import fi.hs.android.article.databinding.ArticleRecipeHeaderBindingImpl;
import fi.hs.android.article.databinding.ArticleRecipeHeaderItemBindingImpl;
import fi.hs.android.article.databinding.ArticleRecipeHeaderItemTextBindingImpl;
import fi.hs.android.article.databinding.ArticleRecipeHeaderItemTextBindingSw600dpImpl;
import fi.hs.android.article.databinding.ArticleSoftPaywallBindingImpl;
import fi.hs.android.article.databinding.ArticleSoftPaywallBindingSw600dpImpl;
import fi.hs.android.article.databinding.ArticleTagsContainerBindingImpl;
import fi.hs.android.article.databinding.ArticleTagsItemBindingImpl;
import fi.hs.android.article.databinding.ArticleTagsTitleBindingImpl;
import fi.hs.android.article.databinding.ArticleToolbarItemsBindingImpl;
import fi.hs.android.article.databinding.ArticleWideSpacingBindingImpl;
import fi.hs.android.article.databinding.ArticleWrapperLevel0BindingImpl;
import fi.hs.android.article.databinding.ArticleWrapperLevel0BindingSw600dpImpl;
import fi.hs.android.article.databinding.ArticleWrapperLevel0FullWidthBindingImpl;
import fi.hs.android.article.databinding.ArticleWrapperLevel1BindingImpl;
import fi.hs.android.article.databinding.ArticleWrapperLevel1BindingSw600dpImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no instance state: every lookup reads the shared static table, so any instance gives the
 * same answers and the order of calls does not matter.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Keys are layout resource ids and values are the internal numbers 1 to 60 used by the switch
   * statements below. The capacity of 60 equals the number of entries put in, so the array does
   * not grow while the static block fills it. SparseIntArray.get returns 0 for a missing key, and
   * 0 is never stored, so 0 means the id is not one of these layouts.
   */
  public static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(60);

  static {
    // Each number stored here must match the case with the same number in a helper method:
    // article_activity is stored as 1 and is handled by case 1 of internalGetViewDataBinding0. The
    // numbers follow the alphabetical order of the layout names with no gaps, so every number from
    // 1 to 60 has a case.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.article_activity, 1);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.article_activity_content, 2);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.article_advert_bottom_line, 3);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.article_advert_top_line, 4);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.article_back_button, 5);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.article_body_blockquote, 6);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.article_body_citation, 7);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.article_body_embedded, 8);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.article_body_embedded_error, 9);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.article_body_list_ordered, 10);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.article_body_list_unordered, 11);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.article_body_paragraph, 12);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.article_body_paragraph_left_aligned_picture, 13);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.article_body_paragraph_right_aligned_picture, 14);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.article_body_picture, 15);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.article_body_subtitle10, 16);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.article_body_subtitle20, 17);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.article_body_video, 18);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.article_comments, 19);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.article_component_picture_byline, 20);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.article_component_picture_caption, 21);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.article_component_title, 22);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.article_content, 23);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.article_content_normal, 24);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.article_content_total_html, 25);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.article_divider, 26);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.article_divider_thick, 27);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.article_dynamic_spacer, 28);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.article_empty, 29);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.article_fact_box_footer, 30);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.article_fact_box_header, 31);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.article_fact_box_label, 32);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.article_fact_box_paragraph, 33);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.article_head_date, 34);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.article_head_department, 35);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.article_head_editors, 36);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.article_head_live_notification, 37);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.article_head_main_media, 38);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.article_head_main_media_xl, 39);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.article_head_main_media_xxl, 40);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.article_head_picture_byline, 41);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.article_head_picture_caption, 42);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.article_head_subheader, 43);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.article_head_title, 44);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.article_link, 45);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.article_links_title, 46);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.article_paywall, 47);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.article_premium_subscribers_note, 48);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.article_recipe_header, 49);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.article_recipe_header_item, 50);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.article_recipe_header_item_text, 51);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.article_soft_paywall, 52);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.article_tags_container, 53);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.article_tags_item, 54);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.article_tags_title, 55);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.article_toolbar_items, 56);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.article_wide_spacing, 57);
    // A layout that also exists in the layout-sw600dp folder still has a single entry, because
    // both folders share one resource id. The folder is resolved later from the view's tag, not
    // here.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.article_wrapper_level_0, 58);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.article_wrapper_level_0_full_width, 59);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.article_wrapper_level_1, 60);
  }

  /**
   * Handles internal numbers 1 to 50. Each case accepts only the exact tag strings of its own
   * layout and builds the matching binding around the given view. Any other value, including a tag
   * that is not a String, makes that case throw IllegalArgumentException naming the layout and the
   * tag received. Because the string literal is the receiver of equals, a tag of any type can be
   * compared without a cast.
   */
  public final ViewDataBinding internalGetViewDataBinding0(DataBindingComponent component, View view, int internalId, Object tag) {
    switch(internalId) {
      // article_activity accepts two tags: one for the default layout folder and one for
      // layout-sw600dp, the folder Android uses on screens whose smallest width is at least 600dp.
      // Each tag yields its own binding class.
      case  1: {
        if ("layout/article_activity_0".equals(tag)) {
          // The binding wraps the view passed in; nothing is inflated here, so the view must
          // already have the structure of this layout.
          return new ArticleActivityBindingImpl(component, view);
        }
        // Tested only after the default tag fails. Both tests are exact matches, so at most one
        // can succeed, and their order does not change which class is built.
        if ("layout-sw600dp/article_activity_0".equals(tag)) {
          return new ArticleActivityBindingSw600dpImpl(component, view);
        }
        // Reached when the tag names neither folder, for example a view from a different layout
        // passed together with the article_activity id.
        throw new IllegalArgumentException("The tag for article_activity is invalid. Received: " + tag);
      }
      case  2: {
        if ("layout/article_activity_content_0".equals(tag)) {
          return new ArticleActivityContentBindingImpl(component, view);
        }
        // Layouts that exist in only one folder accept only the default tag; a layout-sw600dp tag
        // for such a layout is rejected here like any other mismatch.
        throw new IllegalArgumentException("The tag for article_activity_content is invalid. Received: " + tag);
      }
      case  3: {
        if ("layout/article_advert_bottom_line_0".equals(tag)) {
          return new ArticleAdvertBottomLineBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for article_advert_bottom_line is invalid. Received: " + tag);
      }
      case  4: {
        if ("layout/article_advert_top_line_0".equals(tag)) {
          return new ArticleAdvertTopLineBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for article_advert_top_line is invalid. Received: " + tag);
      }
      case  5: {
        if ("layout/article_back_button_0".equals(tag)) {
          return new ArticleBackButtonBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for article_back_button is invalid. Received: " + tag);
      }
      case  6: {
        if ("layout/article_body_blockquote_0".equals(tag)) {
          return new ArticleBodyBlockquoteBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for article_body_blockquote is invalid. Received: " + tag);
      }
      case  7: {
        if ("layout/article_body_citation_0".equals(tag)) {
          return new ArticleBodyCitationBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for article_body_citation is invalid. Received: " + tag);
      }
      case  8: {
        if ("layout/article_body_embedded_0".equals(tag)) {
          return new ArticleBodyEmbeddedBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for article_body_embedded is invalid. Received: " + tag);
      }
      case  9: {
        if ("layout/article_body_embedded_error_0".equals(tag)) {
          return new ArticleBodyEmbeddedErrorBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for article_body_embedded_error is invalid. Received: " + tag);
      }
      case  10: {
        if ("layout/article_body_list_ordered_0".equals(tag)) {
          return new ArticleBodyListOrderedBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for article_body_list_ordered is invalid. Received: " + tag);
      }
      case  11: {
        if ("layout/article_body_list_unordered_0".equals(tag)) {
          return new ArticleBodyListUnorderedBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for article_body_list_unordered is invalid. Received: " + tag);
      }
      case  12: {
        if ("layout/article_body_paragraph_0".equals(tag)) {
          return new ArticleBodyParagraphBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for article_body_paragraph is invalid. Received: " + tag);
      }
      case  13: {
        if ("layout/article_body_paragraph_left_aligned_picture_0".equals(tag)) {
          return new ArticleBodyParagraphLeftAlignedPictureBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for article_body_paragraph_left_aligned_picture is invalid. Received: " + tag);
      }
      case  14: {
        if ("layout/article_body_paragraph_right_aligned_picture_0".equals(tag)) {
          return new ArticleBodyParagraphRightAlignedPictureBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for article_body_paragraph_right_aligned_picture is invalid. Received: " + tag);
      }
      case  15: {
        if ("layout/article_body_picture_0".equals(tag)) {
          return new ArticleBodyPictureBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for article_body_picture is invalid. Received: " + tag);
      }
      case  16: {
        if ("layout/article_body_subtitle10_0".equals(tag)) {
          return new ArticleBodySubtitle10BindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for article_body_subtitle10 is invalid. Received: " + tag);
      }
      case  17: {
        if ("layout/article_body_subtitle20_0".equals(tag)) {
          return new ArticleBodySubtitle20BindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for article_body_subtitle20 is invalid. Received: " + tag);
      }
      case  18: {
        if ("layout/article_body_video_0".equals(tag)) {
          return new ArticleBodyVideoBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for article_body_video is invalid. Received: " + tag);
      }
      case  19: {
        if ("layout/article_comments_0".equals(tag)) {
          return new ArticleCommentsBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for article_comments is invalid. Received: " + tag);
      }
      case  20: {
        if ("layout/article_component_picture_byline_0".equals(tag)) {
          return new ArticleComponentPictureBylineBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for article_component_picture_byline is invalid. Received: " + tag);
      }
      case  21: {
        if ("layout/article_component_picture_caption_0".equals(tag)) {
          return new ArticleComponentPictureCaptionBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for article_component_picture_caption is invalid. Received: " + tag);
      }
      case  22: {
        if ("layout/article_component_title_0".equals(tag)) {
          return new ArticleComponentTitleBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for article_component_title is invalid. Received: " + tag);
      }
      case  23: {
        if ("layout/article_content_0".equals(tag)) {
          return new ArticleContentBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for article_content is invalid. Received: " + tag);
      }
      // The second of the six layouts with a wide-screen binding, resolved by tag in the same way
      // as case 1.
      case  24: {
        if ("layout/article_content_normal_0".equals(tag)) {
          return new ArticleContentNormalBindingImpl(component, view);
        }
        if ("layout-sw600dp/article_content_normal_0".equals(tag)) {
          return new ArticleContentNormalBindingSw600dpImpl(component, view);
        }
        // The message includes the received tag, so a mismatch between the id passed in and the
        // view's real layout can be seen from the exception alone.
        throw new IllegalArgumentException("The tag for article_content_normal is invalid. Received: " + tag);
      }
      case  25: {
        if ("layout/article_content_total_html_0".equals(tag)) {
          return new ArticleContentTotalHtmlBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for article_content_total_html is invalid. Received: " + tag);
      }
      case  26: {
        if ("layout/article_divider_0".equals(tag)) {
          return new ArticleDividerBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for article_divider is invalid. Received: " + tag);
      }
      case  27: {
        if ("layout/article_divider_thick_0".equals(tag)) {
          return new ArticleDividerThickBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for article_divider_thick is invalid. Received: " + tag);
      }
      case  28: {
        if ("layout/article_dynamic_spacer_0".equals(tag)) {
          return new ArticleDynamicSpacerBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for article_dynamic_spacer is invalid. Received: " + tag);
      }
      case  29: {
        if ("layout/article_empty_0".equals(tag)) {
          return new ArticleEmptyBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for article_empty is invalid. Received: " + tag);
      }
      case  30: {
        if ("layout/article_fact_box_footer_0".equals(tag)) {
          return new ArticleFactBoxFooterBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for article_fact_box_footer is invalid. Received: " + tag);
      }
      case  31: {
        if ("layout/article_fact_box_header_0".equals(tag)) {
          return new ArticleFactBoxHeaderBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for article_fact_box_header is invalid. Received: " + tag);
      }
      case  32: {
        if ("layout/article_fact_box_label_0".equals(tag)) {
          return new ArticleFactBoxLabelBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for article_fact_box_label is invalid. Received: " + tag);
      }
      case  33: {
        if ("layout/article_fact_box_paragraph_0".equals(tag)) {
          return new ArticleFactBoxParagraphBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for article_fact_box_paragraph is invalid. Received: " + tag);
      }
      case  34: {
        if ("layout/article_head_date_0".equals(tag)) {
          return new ArticleHeadDateBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for article_head_date is invalid. Received: " + tag);
      }
      case  35: {
        if ("layout/article_head_department_0".equals(tag)) {
          return new ArticleHeadDepartmentBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for article_head_department is invalid. Received: " + tag);
      }
      case  36: {
        if ("layout/article_head_editors_0".equals(tag)) {
          return new ArticleHeadEditorsBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for article_head_editors is invalid. Received: " + tag);
      }
      case  37: {
        if ("layout/article_head_live_notification_0".equals(tag)) {
          return new ArticleHeadLiveNotificationBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for article_head_live_notification is invalid. Received: " + tag);
      }
      case  38: {
        if ("layout/article_head_main_media_0".equals(tag)) {
          return new ArticleHeadMainMediaBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for article_head_main_media is invalid. Received: " + tag);
      }
      case  39: {
        if ("layout/article_head_main_media_xl_0".equals(tag)) {
          return new ArticleHeadMainMediaXlBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for article_head_main_media_xl is invalid. Received: " + tag);
      }
      case  40: {
        if ("layout/article_head_main_media_xxl_0".equals(tag)) {
          return new ArticleHeadMainMediaXxlBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for article_head_main_media_xxl is invalid. Received: " + tag);
      }
      case  41: {
        if ("layout/article_head_picture_byline_0".equals(tag)) {
          return new ArticleHeadPictureBylineBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for article_head_picture_byline is invalid. Received: " + tag);
      }
      case  42: {
        if ("layout/article_head_picture_caption_0".equals(tag)) {
          return new ArticleHeadPictureCaptionBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for article_head_picture_caption is invalid. Received: " + tag);
      }
      case  43: {
        if ("layout/article_head_subheader_0".equals(tag)) {
          return new ArticleHeadSubheaderBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for article_head_subheader is invalid. Received: " + tag);
      }
      case  44: {
        if ("layout/article_head_title_0".equals(tag)) {
          return new ArticleHeadTitleBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for article_head_title is invalid. Received: " + tag);
      }
      case  45: {
        if ("layout/article_link_0".equals(tag)) {
          return new ArticleLinkBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for article_link is invalid. Received: " + tag);
      }
      case  46: {
        if ("layout/article_links_title_0".equals(tag)) {
          return new ArticleLinksTitleBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for article_links_title is invalid. Received: " + tag);
      }
      case  47: {
        if ("layout/article_paywall_0".equals(tag)) {
          return new ArticlePaywallBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for article_paywall is invalid. Received: " + tag);
      }
      case  48: {
        if ("layout/article_premium_subscribers_note_0".equals(tag)) {
          return new ArticlePremiumSubscribersNoteBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for article_premium_subscribers_note is invalid. Received: " + tag);
      }
      case  49: {
        if ("layout/article_recipe_header_0".equals(tag)) {
          return new ArticleRecipeHeaderBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for article_recipe_header is invalid. Received: " + tag);
      }
      case  50: {
        if ("layout/article_recipe_header_item_0".equals(tag)) {
          return new ArticleRecipeHeaderItemBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for article_recipe_header_item is invalid. Received: " + tag);
      }
    }
    // Reached only for numbers outside 1 to 50. getDataBinder sends only 1 to 50 to this method,
    // so null here can only reach a caller that uses this public method directly.
    return null;
  }

  /**
   * Handles internal numbers 51 to 60, the second block, with the same tag matching and failure
   * rules as internalGetViewDataBinding0.
   */
  public final ViewDataBinding internalGetViewDataBinding1(DataBindingComponent component, View view, int internalId, Object tag) {
    switch(internalId) {
      // Four of the ten layouts in this block have a wide-screen binding class: cases 51, 52, 58
      // and 60.
      case  51: {
        // Here the layout-sw600dp tag is tested before the default tag, the reverse of case 52.
        // Because each test is an exact string match, at most one can succeed, so the order has no
        // effect on the result.
        if ("layout-sw600dp/article_recipe_header_item_text_0".equals(tag)) {
          return new ArticleRecipeHeaderItemTextBindingSw600dpImpl(component, view);
        }
        if ("layout/article_recipe_header_item_text_0".equals(tag)) {
          return new ArticleRecipeHeaderItemTextBindingImpl(component, view);
        }
        // Reached when the tag matches neither folder of article_recipe_header_item_text.
        throw new IllegalArgumentException("The tag for article_recipe_header_item_text is invalid. Received: " + tag);
      }
      case  52: {
        if ("layout/article_soft_paywall_0".equals(tag)) {
          return new ArticleSoftPaywallBindingImpl(component, view);
        }
        // Tested after the default tag, as in cases 1, 24 and 58.
        if ("layout-sw600dp/article_soft_paywall_0".equals(tag)) {
          return new ArticleSoftPaywallBindingSw600dpImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for article_soft_paywall is invalid. Received: " + tag);
      }
      case  53: {
        if ("layout/article_tags_container_0".equals(tag)) {
          return new ArticleTagsContainerBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for article_tags_container is invalid. Received: " + tag);
      }
      case  54: {
        if ("layout/article_tags_item_0".equals(tag)) {
          return new ArticleTagsItemBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for article_tags_item is invalid. Received: " + tag);
      }
      case  55: {
        if ("layout/article_tags_title_0".equals(tag)) {
          return new ArticleTagsTitleBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for article_tags_title is invalid. Received: " + tag);
      }
      case  56: {
        if ("layout/article_toolbar_items_0".equals(tag)) {
          return new ArticleToolbarItemsBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for article_toolbar_items is invalid. Received: " + tag);
      }
      case  57: {
        if ("layout/article_wide_spacing_0".equals(tag)) {
          return new ArticleWideSpacingBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for article_wide_spacing is invalid. Received: " + tag);
      }
      case  58: {
        if ("layout/article_wrapper_level_0_0".equals(tag)) {
          return new ArticleWrapperLevel0BindingImpl(component, view);
        }
        // Same two-folder resolution as case 1; the tag ends in _0_0 because the layout name
        // itself ends in _0.
        if ("layout-sw600dp/article_wrapper_level_0_0".equals(tag)) {
          return new ArticleWrapperLevel0BindingSw600dpImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for article_wrapper_level_0 is invalid. Received: " + tag);
      }
      case  59: {
        if ("layout/article_wrapper_level_0_full_width_0".equals(tag)) {
          return new ArticleWrapperLevel0FullWidthBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for article_wrapper_level_0_full_width is invalid. Received: " + tag);
      }
      // The highest number in the table. A number 61 added to the table would still be sent here,
      // since (61 - 1) / 50 is 1, so it would need a case in this switch or the lookup would
      // return null.
      case  60: {
        if ("layout-sw600dp/article_wrapper_level_1_0".equals(tag)) {
          return new ArticleWrapperLevel1BindingSw600dpImpl(component, view);
        }
        // Reached only when the layout-sw600dp tag did not match.
        if ("layout/article_wrapper_level_1_0".equals(tag)) {
          return new ArticleWrapperLevel1BindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for article_wrapper_level_1 is invalid. Received: " + tag);
      }
    }
    // Reached for numbers outside 51 to 60, which includes a number added to the table without a
    // matching case.
    return null;
  }

  /**
   * Entry point for a layout with a single root view. It returns a binding for a known id and a
   * matching tag, throws for a known id whose tag is missing or does not match, and returns null
   * for an unknown id.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Translates the resource id into the internal number. Any id not put into the static table
    // reads as 0.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // Only positive numbers were stored, so this test separates known layouts from unknown ones.
    // Unknown ones skip the tag check and fall through to null.
    if(localizedLayoutId > 0) {
      // The tag is read only after the id is known, so views of unrelated layouts are never
      // required to carry one.
      final Object tag = view.getTag();
      // A known layout whose root view has no tag cannot be matched to a folder, so the call fails
      // with a RuntimeException instead of assuming the default binding.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Layouts are dispatched in blocks of 50 ids per helper method
      int methodIndex = (localizedLayoutId - 1) / 50;
      // For internal number 50, (50 - 1) / 50 is 0 and the first helper is used. For 51, (51 - 1)
      // / 50 is 1 and the second helper is used. Integer division puts the boundary between the
      // two blocks exactly between 50 and 51.
      switch(methodIndex) {
        // Numbers 1 to 50 map here, matching the cases of the first helper.
        case 0: {
          return internalGetViewDataBinding0(component, view, localizedLayoutId, tag);
        }
        // Numbers 51 to 100 would map here; the table currently uses 51 to 60.
        case 1: {
          return internalGetViewDataBinding1(component, view, localizedLayoutId, tag);
        }
      }
    }
    // Only unknown ids end here. A known id cannot reach this line, because every number from 1 to
    // 60 gives method index 0 or 1 and both of those call a helper.
    return null;
  }

  /**
   * Version for a layout inflated as several root views. It returns null on every path that does
   * not throw: for a null or empty array, for an unknown id, and for a known id whose first view
   * has a tag. None of the sixty layouts is therefore built from a view array by this mapper.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Checked before views[0] is read, since reading it would throw on an empty array.
    if(views == null || views.length == 0) {
      return null;
    }
    // Uses the same table and the same 0-means-unknown rule as the single-view method.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is examined. A null tag there still throws, the same as in the
      // single-view method.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    // Every path that does not throw ends here, whatever the tag holds.
    return null;
  }

  /**
   * Builds a new list on every call, holding one mapper for each package whose layouts this one
   * depends on, in the order they are added. Nothing is cached, so each call creates fresh mapper
   * instances.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    // The initial capacity of 12 equals the number of add calls below, so the list never has to
    // grow.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(12);
    // The first entry comes from the data binding library's base adapters package; the remaining
    // eleven come from other packages of this program.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.fenravo.android.DataBinderMapperImpl());
    result.add(new com.fenravo.snap.button.DataBinderMapperImpl());
    result.add(new com.fenravo.snap.checkedimageview.DataBinderMapperImpl());
    result.add(new fi.hs.android.common.api.DataBinderMapperImpl());
    result.add(new fi.hs.android.common.databinding.DataBinderMapperImpl());
    result.add(new fi.hs.android.dialogs.DataBinderMapperImpl());
    result.add(new fi.hs.android.fronttopcenterwidget.DataBinderMapperImpl());
    result.add(new fi.hs.android.inapppurchase.ui.DataBinderMapperImpl());
    result.add(new fi.hs.android.recyclerviewsegment.DataBinderMapperImpl());
    result.add(new fi.hs.android.richiead.DataBinderMapperImpl());
    result.add(new fi.hs.android.safe.DataBinderMapperImpl());
    // The caller receives its own ArrayList and can change it without affecting the result of
    // later calls.
    return result;
  }
}
