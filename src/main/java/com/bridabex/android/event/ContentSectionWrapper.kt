/*
 * Holds a non-null OpmlContentSection in a JVM field that can be reassigned.
 */
package com.bridabex.android.event

import com.bridabex.android.model.`object`.OpmlContentSection

class ContentSectionWrapper(@JvmField var contentSection: OpmlContentSection)
