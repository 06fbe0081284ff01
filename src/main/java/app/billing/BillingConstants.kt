package app.billing

object BillingConstants {
    const val SUBSCRIBE_MONTHLY_PACKAGE = "monthly_subscription"
    /**
     * Preference key for the paid flag; interstitials are skipped while it is true.
     */
    const val billingPrefKey = "is_purchased"
}
