package com.lanretro.nlt

/**
 * Information on the license agreement for the end user
 */
public interface License {

    public val account: AccountInfo

    public interface AccountInfo{
       /**
        * name of the account
       */
        public val name: String

        /**
         * type of the account
         */
        public val type: String

        /**
         * status of the account
         */
        public val status: String

        /**
         * id of the account
         */
        public val id: String
    }

    /**
     * Product values are plain strings, and no format is checked here.
     */
    public val product: ProductInfo
    public interface ProductInfo{

        public val name: String

        public val type: String

        public val id: String
    }

    public val subscription: SubscriptionInfo

    public interface SubscriptionInfo {
        /**
         * The skuID associated with the subscription
         */
        public val sku: String
        /**
         * The title of the subscription
         */

        public val title: String

        /**
         * The description of the subscription
         */
        public val description: String
        /**
         * The price tag associated with the subscription
         */
        public val price: String
        /**
         * The currency of the price
         */
       public val currency: String

    }

    public val partner: PartnerInfo

    public interface PartnerInfo {
        /**
         * The normal title name
         */
        public val title: String

        /**
         * The sub title of the product
         */
        public val subtitle : String
    }

    public val feature: FeatureInfo

    public interface FeatureInfo {
        public val isEnabled : Boolean
    }

    public val state: StateInfo

    /**
     * isActive and isValid are separate flags, and this interface does not tie one to the other.
     */
    public interface StateInfo {


        /**
         * Whether the license is active.
         */
        public val isActive: Boolean

        /**
         * Whether the license is valid.
         */
        public val isValid : Boolean


    }

    /**
     * Constant order sets each ordinal, so reordering changes ordinal() and compareTo for any
     * stored or compared value.
     */
    public enum class ProductState {
        FreshInstalled,
        Canceled,

        /**
         * Product trial (or license) has expired
         */
        Expired,
        Freemium,
        Trial,
        Premium
    }

    /** Empty markers: the paid-state and user parts of a licence, which carry nothing yet. */
    public interface Marker
    public interface Marker2

}
