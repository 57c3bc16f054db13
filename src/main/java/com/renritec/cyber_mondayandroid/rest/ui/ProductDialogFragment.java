/*
 * Builds a product dialog whose type, title, description and image URL travel in the fragment's
 * arguments bundle. newInstance fills the bundle. onCreateView reads it back, sets the title and
 * shows either the text or the image. The image is loaded at the large image size by a
 * BitmapManager created for each view, with the transparent tab background as placeholder.
 */
package com.renritec.cyber_mondayandroid.rest.ui;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.renritec.cyber_mondayandroid.R;
import com.renritec.cyber_mondayandroid.rest.holders.Product;
import com.renritec.cyber_mondayandroid.rest.util.BitmapManager;

/**
 * Shows the product's title and description (type 1, ProductDetailFragment.DIALOG_DESCRIPTION)
 * or its large image (type 2, ProductDetailFragment.DIALOG_IMAGE).
 */
public final class ProductDialogFragment extends SherlockDialogFragment {

    /**
     * Bundle keys shared by newInstance and onCreateView; renaming one on only one side makes
     * onCreateView read nothing back.
     */
    private static final String typeKey = "product_dialog_type";
    private static final String titleKey = "product_dialog_title";
    private static final String descriptionKey = "product_dialog_description";
    private static final String imageUrlKey = "product_dialog_image_url";

    /**
     * The values are kept in the arguments, so the dialog survives recreation.
     */
    static ProductDialogFragment newInstance(Product product, int type) {
        // Built with the no-argument constructor, the same one the framework uses when it
        // recreates the fragment.
        ProductDialogFragment dialog = new ProductDialogFragment();
        Bundle args = new Bundle();
        args.putInt(typeKey, type);
        args.putString(titleKey, product.title);
        args.putString(descriptionKey, product.description);
        // ProductDetailFragment reads the enlarged picture URL (column 2) into productId.
        args.putString(imageUrlKey, product.productId);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        Bundle args = getArguments();
        // The title is set for both dialog types.
        getDialog().setTitle(args.getString(titleKey));

        View view = inflater.inflate(R.layout.dialog_product, container, false);
        TextView text = (TextView) view.findViewById(R.id.textView_dialog_product_text);
        ImageView image = (ImageView) view.findViewById(R.id.imageView_dialog_product_image);

        // Any type other than DIALOG_IMAGE shows the description, including a missing type, which
        // getInt reads as 0.
        if (args.getInt(typeKey) == ProductDetailFragment.DIALOG_IMAGE) {
            text.setVisibility(View.GONE);
            // A new manager for each view, so nothing is shared with the product screen's loaders.
            BitmapManager bitmapManager = new BitmapManager(getActivity());
            bitmapManager.setPlaceholder(BitmapFactory.decodeResource(getResources(),
                    R.drawable.tab_background_trans));
            bitmapManager.display(args.getString(imageUrlKey), image,
                    getResources().getInteger(R.integer.image_width_big),
                    getResources().getInteger(R.integer.image_height_big));
        } else {
            image.setVisibility(View.GONE);
            text.setText(args.getString(descriptionKey));
        }
        return view;
    }
}
