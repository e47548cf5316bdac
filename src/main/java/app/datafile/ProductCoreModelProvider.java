/*
 * Empty final class typed on ProductCoreModel, declaring no members of its own.
 */
package app.datafile;

import com.lanretro.nlt.internal.productinstance.ProductCoreModel;

public final class ProductCoreModelProvider implements e.g_2<ProductCoreModel> {

}
