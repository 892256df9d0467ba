/*
 * Supplies the table of contents rows to a list view, and reports zero rows until setTocEntries
 * provides a list. Each row shows the entry title, bold at the top level and light with a left
 * margin per level deeper down, plus an optional page number drawn in a faded text color. setTheme
 * and setTocEntries both call notifyDataSetChanged, so visible rows are rebuilt with the new
 * colors or entries.
 */
package fi.selbenix.booklibraryui.books;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import fi.selbenix.booklibraryui.R;
import fi.selbenix.common.Assertions;
import fi.selbenix.common.Helpers;

import java.util.List;

/**
 * This adapter class provides the table of contents entries and their views.
 */

class TocViewAdapter extends BaseAdapter {

    private final LayoutInflater mLayoutInflater;
    private List<TocViewEntry> mTocEntries;
    private Theme mTheme;
    /**
     * Each indentation level adds 20dp of left margin, converted to pixels once here.
     */
    private final int mIndentationWidth;

    public TocViewAdapter(LayoutInflater layoutInflater) {
        mLayoutInflater = layoutInflater;
        mTheme = Theme.getDefaultTheme(layoutInflater.getContext().getResources());
        mIndentationWidth = (int)(Helpers.convertDpToPixels(mLayoutInflater.getContext(), 20));
    }

    public void setTheme(@NonNull Theme theme) {
        mTheme = theme;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mTocEntries != null ? mTocEntries.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mTocEntries != null ? mTocEntries.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        // A new holder is created on every call, but for a recycled view it is replaced by the one
        // stored in the view's tag.
        TocEntryViewHolder viewHolder = new TocEntryViewHolder();

        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.toc_entry, viewGroup, false);
            viewHolder.titleLabel = convertView.findViewById(R.id.tocEntryTitleLabel);
            viewHolder.pageNumberLabel = convertView.findViewById(R.id.tocEntryPageNumberLabel);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (TocEntryViewHolder)convertView.getTag();
        }

        // getCount returns 0 while no entries are set, so the list should not request a row in
        // that state.
        Assertions.assertTrue(mTocEntries != null);
        TocViewEntry entry = mTocEntries.get(position);

        viewHolder.titleLabel.setText(entry.getTitle());

        LinearLayout.LayoutParams titleLabelLayoutParams = (LinearLayout.LayoutParams)viewHolder.titleLabel.getLayoutParams();
        // A level 2 entry gets a left margin of 2 * 20dp = 40dp. The margin is set in both
        // branches because a recycled row may still hold a margin from another entry.
        if (entry.getIndentationLevel() == 0) {
            viewHolder.titleLabel.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
            titleLabelLayoutParams.leftMargin = 0;
        } else {
            viewHolder.titleLabel.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
            titleLabelLayoutParams.leftMargin = entry.getIndentationLevel() * mIndentationWidth;
        }

        if (entry.getPageNumber() != null) {
            viewHolder.pageNumberLabel.setText(Integer.toString(entry.getPageNumber()));
        } else {
            // Clearing the text stops a recycled row from showing a previous entry's page number.
            viewHolder.pageNumberLabel.setText(null);
        }

        viewHolder.titleLabel.setTextColor(mTheme.getTocEntryTitleColor());
        // The mask keeps the RGB channels of the text color and replaces its alpha with 0x66,
        // about 40% opacity. For example, 0xFF000000 becomes 0x66000000.
        viewHolder.pageNumberLabel.setTextColor(mTheme.getTextColor() & 0x66FFFFFF);
        return convertView;
    }

    public void setTocEntries(List<TocViewEntry> tocEntries) {
        mTocEntries = tocEntries;
        notifyDataSetChanged();
    }

    /**
     * One holder is kept per inflated row as its tag, so reused rows skip the findViewById calls.
     */
    public static class TocEntryViewHolder {
        public TextView titleLabel;
        public TextView pageNumberLabel;

        private TocEntryViewHolder() {}
    }

}
