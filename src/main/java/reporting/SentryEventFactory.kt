/*
 * Builds the breadcrumbs attached to error reports, filed under a feature tag.
 */
package reporting

import io.sentry.Breadcrumb

object SentryEventFactory {
    fun createBreadcrumb(title: String, featureTag: String): Breadcrumb =
        Breadcrumb(title).apply {
            category = featureTag
            setData("feature", featureTag)
        }
}
