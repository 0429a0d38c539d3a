/*
 * Checks how the presenter gates and prices one product. A Flat white is parsed from JSON with
 * Gson, shown through a recording View, and added to the cart both before and after its required
 * milk choice is ticked. The View callbacks copy the presented list and the completeness flag into
 * fields. tapChoice reads those fields to find a choice row, binds it to an inflated layout and
 * clicks its box, and the presenter's reply then refreshes the same fields.
 */
package com.dalteza.fusionapplication.feature.ordering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;

import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.common.base.ResourceWrapper;
import com.dalteza.fusionapplication.data.model.response.ordering.Product;
import com.dalteza.fusionapplication.data.model.response.ordering.ProductAttribute;
import com.dalteza.fusionapplication.feature.ordering.model.CartProduct;
import com.dalteza.fusionapplication.feature.ordering.productoptions.OptionChoiceItem;
import com.dalteza.fusionapplication.feature.ordering.productoptions.ProductOptionsPresenter;
import com.dalteza.fusionapplication.feature.ordering.productoptions.model.ProductEditMode;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ui.adapter.ViewBindingItem;

/**
 * The product options rules that food ordering rests on: a "single" group must have a choice before the product can
 * go into the cart, and the cart line costs the size's price plus the chosen items' adjustments,
 * times the quantity.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductOptionsPresenterTest {

    /**
     * The product has one size at 3.0 and two option groups. The single-select Milk group's only
     * item, Oat milk at +0.5, is not preselected, so the group starts unanswered. The multi-select
     * Extras group's Extra shot at +0.75 is preselected.
     */
    private static final String FLAT_WHITE = "{\"product_id\":\"p1\",\"product_name\":\"Flat white\",\"sold_out\":\"0\","
            + "\"cost\":[{\"label\":\"Regular\",\"size\":\"regular\",\"price\":3.0}],\"options\":["
            + "{\"select_type\":\"single\",\"option_id\":\"o-milk\",\"Description\":\"Milk\",\"Items\":["
            + "{\"is_default_selected\":\"0\",\"option_name\":\"Oat milk\",\"sold_out\":\"0\",\"sold_out_text\":\"\",\"price_adjustment\":0.5,\"product_option_id\":\"m2\"}]},"
            + "{\"select_type\":\"multi\",\"option_id\":\"o-extra\",\"Description\":\"Extras\",\"Items\":["
            + "{\"is_default_selected\":\"1\",\"option_name\":\"Extra shot\",\"sold_out\":\"0\",\"sold_out_text\":\"\",\"price_adjustment\":0.75,\"product_option_id\":\"e1\"}]}]}";

    /**
     * Holds a copy of the last list given to presentListItems. tapChoice searches it, so it must
     * be refreshed after each click.
     */
    private List<ViewBindingItem<?>> items;
    private boolean complete;
    /**
     * Stays null while addToCart is refused, and the first addToCart check relies on that.
     */
    private CartProduct added;

    @Test
    public void aRequiredChoiceGatesTheCartAndPricesTheLine() {
        ProductOptionsPresenter presenter = new ProductOptionsPresenter(ResourceWrapper.getInstance());
        presenter.setView(new ProductOptionsPresenter.View() {
            @Override public void presentAddToCart(CartProduct cartProduct) { added = cartProduct; }
            @Override public void presentListItems(List<? extends ViewBindingItem<?>> list, int count, float base, boolean isComplete) {
                items = new ArrayList<>(list);
                complete = isComplete;
            }
            @Override public void presentProductAttributes(ArrayList<ProductAttribute> attributes) { }
            @Override public void presentRemoveFromCart(Product product) { }
        });
        Product product = new Gson().fromJson(FLAT_WHITE, Product.class);
        presenter.showProduct(product, "Coffee", 1, 0, "£", ProductEditMode.ADD, 2, null, 0, true, null);

        // Milk has no default item, so the required single group is still open and addToCart must
        // add nothing.
        assertFalse(complete);
        presenter.addToCart();
        assertNull(added);

        // The id is the option group followed by the item, so this ticks Oat milk in the Milk
        // group.
        tapChoice("o-milk:m2");
        assertTrue(complete);
        presenter.addToCart();
        // There are two add-ons: the ticked Oat milk and the preselected Extra shot. The unit cost
        // is 3.0 + 0.5 + 0.75 = 4.25, and the line total doubles it for a count of 2, giving 8.5.
        assertEquals(2, added.getCount());
        assertEquals(2, added.getAddons().size());
        assertEquals(3.0f + 0.5f + 0.75f, added.getProductCost(), 0.001f);
        assertEquals(2 * (3.0f + 0.5f + 0.75f), added.getTotalItemCost(), 0.001f);
    }

    /** Binds the choice row with this id to a real view and taps its box. */
    private void tapChoice(String id) {
        // The trailing colon in the prefix stops m2 from also matching an id such as m20. The row
        // is inflated with no parent and bound at position 0 before the click, which ties the
        // inflated row to this item.
        for (ViewBindingItem<?> item : items) {
            if (item instanceof OptionChoiceItem && item.getItemId().startsWith("choice:" + id + ":")) {
                View row = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(item.getLayoutRes(), null);
                item.bindViewHolder(item.createViewHolder(row), 0);
                row.findViewById(R.id.option_check).performClick();
                return;
            }
        }
        // Reached only when no OptionChoiceItem has the id, so the test fails with that id named.
        throw new AssertionError("no choice " + id);
    }
}
