/*
 * Supplies the menu and navigation icons as DrawableResource values on Res.drawable. A private
 * object builds each one lazily from its PNG on first read, and the internal getters at the end
 * only forward to it, so a new icon needs both a lazy value and a getter of the same name. The
 * file-wide opt-in covers the internal resource API the builder uses.
 */
@file:OptIn(org.jetbrains.compose.resources.InternalResourceApi::class)

package sollero.composeapp.generated.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.ResourceItem

/**
 * Hand-written drawable accessors, in the form the Compose resources plugin generates for an item
 * with only the default qualifier. Each file lives on the classpath under
 * composeResources/sollero.composeapp.generated.resources/drawable/; offset and size -1 mean the
 * whole file.
 */
private object Drawables {
    /**
     * The id is "drawable:" plus the name and the path is the name plus ".png", so a name must
     * match its file exactly; the empty qualifier set makes this one file the choice for every
     * environment.
     */
    private fun drawable(name: String): DrawableResource = DrawableResource(
        "drawable:$name",
        setOf(
            ResourceItem(
                setOf(),
                "composeResources/sollero.composeapp.generated.resources/drawable/$name.png",
                -1,
                -1,
            ),
        ),
    )

    // Transaksi menu
    val ic_sales: DrawableResource by lazy { drawable("ic_sales") }
    /**
     * Each lazy value builds its DrawableResource once and returns that same instance on every
     * later read.
     */
    val ic_purchase: DrawableResource by lazy { drawable("ic_purchase") }
    val ic_money: DrawableResource by lazy { drawable("ic_money") }
    val ic_return_sales: DrawableResource by lazy { drawable("ic_return_sales") }
    val ic_return_purchase: DrawableResource by lazy { drawable("ic_return_purchase") }
    val ic_piutang: DrawableResource by lazy { drawable("ic_piutang") }
    val ic_hutang: DrawableResource by lazy { drawable("ic_hutang") }
    val ic_transfer: DrawableResource by lazy { drawable("ic_transfer") }
    val ic_opname: DrawableResource by lazy { drawable("ic_opname") }

    // Settings screen
    val ic_eyes: DrawableResource by lazy { drawable("ic_eyes") }

    // NavigationItem
    val ic_home: DrawableResource by lazy { drawable("ic_home") }
    /**
     * Nothing here checks that the PNG exists; the value only records its path.
     */
    val ic_transaksi: DrawableResource by lazy { drawable("ic_transaksi") }
    val ic_laporan: DrawableResource by lazy { drawable("ic_laporan") }
    val ic_master_data: DrawableResource by lazy { drawable("ic_master_data") }
    val ic_dashboard: DrawableResource by lazy { drawable("ic_dashboard") }
    val ic_tools: DrawableResource by lazy { drawable("ic_tools") }
}

/**
 * Extension getters on Res.drawable, read as Res.drawable.ic_sales and so on; each forwards to the
 * lazy value of the same name.
 */
internal val Res.drawable.ic_sales: DrawableResource get() = Drawables.ic_sales
internal val Res.drawable.ic_purchase: DrawableResource get() = Drawables.ic_purchase
internal val Res.drawable.ic_money: DrawableResource get() = Drawables.ic_money
internal val Res.drawable.ic_return_sales: DrawableResource get() = Drawables.ic_return_sales
internal val Res.drawable.ic_return_purchase: DrawableResource get() = Drawables.ic_return_purchase
internal val Res.drawable.ic_piutang: DrawableResource get() = Drawables.ic_piutang
internal val Res.drawable.ic_hutang: DrawableResource get() = Drawables.ic_hutang
internal val Res.drawable.ic_transfer: DrawableResource get() = Drawables.ic_transfer
internal val Res.drawable.ic_opname: DrawableResource get() = Drawables.ic_opname
internal val Res.drawable.ic_eyes: DrawableResource get() = Drawables.ic_eyes
internal val Res.drawable.ic_home: DrawableResource get() = Drawables.ic_home
internal val Res.drawable.ic_transaksi: DrawableResource get() = Drawables.ic_transaksi
internal val Res.drawable.ic_laporan: DrawableResource get() = Drawables.ic_laporan
internal val Res.drawable.ic_master_data: DrawableResource get() = Drawables.ic_master_data
internal val Res.drawable.ic_dashboard: DrawableResource get() = Drawables.ic_dashboard
internal val Res.drawable.ic_tools: DrawableResource get() = Drawables.ic_tools
