/*
 * Helpers that step an XmlPullParser through feed XML: reading element text, skipping elements or
 * ahead to a tag, reading an attribute and matching a name.
 */
package com.bridabex.android.sync.parser

import java.io.IOException
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

@Throws(IOException::class, XmlPullParserException::class)
fun readText(parser: XmlPullParser): String? {
    var result: String? = null
    // Text is returned only when the next event is TEXT, after which the parser moves on to the
    // following tag. For an empty element like <a/>, null is returned and the parser sits on its
    // end tag.
    if (parser.next() == XmlPullParser.TEXT) {
        result = parser.text
        parser.nextTag()
    }
    return result
}

@Throws(IOException::class, XmlPullParserException::class)
fun skipToTag(parser: XmlPullParser, ns: String, tag: String) {
    // Stops on the first tag, start or end, that matches both name and namespace; nextTag throws
    // if it meets non-whitespace text or the document's end first.
    do {
        parser.nextTag()
    } while (parser.name != tag || parser.namespace != ns)
}

@Throws(IOException::class, XmlPullParserException::class)
fun readAttribute(parser: XmlPullParser, tagNs: String, tagName: String, attrNs: String, attrName: String, skipFurther: Boolean): String? {
    parser.require(XmlPullParser.START_TAG, tagNs, tagName)
    val value = parser.getAttributeValue(attrNs, attrName)
    // With skipFurther set, it stops at the first END_TAG that nextTag returns.
    while (skipFurther && parser.nextTag() != XmlPullParser.END_TAG) {
        // skip the rest
    }
    return value
}

@Throws(IOException::class, XmlPullParserException::class)
fun skipElement(parser: XmlPullParser) {
    if (parser.eventType != XmlPullParser.START_TAG) {
        throw IllegalStateException()
    }
    // Counts nesting: for <a><b/></a>, the start of b gives 2, its end 1, and the end of a 0,
    // leaving the parser on a's end tag.
    var depth: Int = 1
    while (depth != 0) {
        when (parser.next()) {
            XmlPullParser.END_TAG -> depth--
            XmlPullParser.START_TAG -> depth++
        }
    }
}

@Throws(IOException::class, XmlPullParserException::class)
fun readElementText(parser: XmlPullParser, tag: String, namespace: String = ""): String? {
    var text: String? = null
    // Throws unless the parser is on the named start tag and, after the text is read, on its
    // matching end tag.
    parser.require(XmlPullParser.START_TAG, namespace, tag)
    text = readText(parser)
    parser.require(XmlPullParser.END_TAG, namespace, tag)
    return text
}

fun matchesTag(parser: XmlPullParser, tagText: String, namespaceText: String): Boolean {
    return parser.name == tagText && parser.namespace == namespaceText
}
