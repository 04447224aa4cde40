/*
 * Finds web URLs in a TextView's text and rebuilds the text with a ClickableLinkSpan for each
 * match. linkify collects matches with findLinks for two patterns, and removeOverlaps drops
 * overlapping ones after sorting with LinkStartComparator. It then walks the sorted list, copying
 * plain text and links in order into a SpannableBuilder. Clicks are enabled only when at least one
 * link was found; text with no match is left as it was.
 */
package app.util2

import android.text.util.Linkify
import android.util.Patterns
import android.widget.TextView
import java.util.ArrayList
import java.util.Collections
import java.util.regex.Pattern

object LinkifyHelper {
    private val linksPattern = Pattern.compile("[0-9]{4,10}")

    /**
     * 根据指定模式查找TextView中的URL，并将URL转化为可点击的[ClickableLinkSpan]，设置到TextView上
     *
     * @param[text] 文本对象
     * @param[options] 模式(常量) Linkify.WEB_URLS ...
     * @param[listener] 点击事件监听器, reference info at [ClickableLinkSpan]
     *
     */
    fun linkify(text: TextView, options: Int, listener: ClickableLinkSpan.OnLinkClickListener?) {
        val links = ArrayList<LinkSpan>()
        val s = text.text
        if (options and Linkify.WEB_URLS == Linkify.WEB_URLS) {
            // The two patterns can match the same range, which gives duplicate entries;
            // removeOverlaps keeps one of each.
            findLinks(links, s, PatternSpec(Patterns.WEB_URL, 1))
            findLinks(links, s, PatternSpec(Patterns.AUTOLINK_WEB_URL, 1))
        }
        if (links.isNotEmpty()) {
            removeOverlaps(links)

            val sp = SpannableBuilder()
            var offset = 0

            for (link in links) {
                // Plain text between the previous link's end and this link's start is copied
                // unchanged.
                if (link.start > offset) {
                    sp.append(s.subSequence(offset, link.start))
                }
                if (link.start != 0) {
                    val c = s.getOrNull(link.start - 1)
                    if (c != null
                            && !c.isWhitespace()) {
                        sp.append('\b')
                    }
                }

                sp.append(s.subSequence(link.start, link.end))
                sp.append(ClickableLinkSpan(link.type, link.content, listener))

                if (link.end != s.length) {
                    val c = s.getOrNull(link.end)
                    if (c != null
                            && !c.isWhitespace()) {
                        sp.append('\b')
                    }
                }

                // offset marks the end of the last emitted link, so the tail after it is appended
                // once after the loop.
                offset = link.end
            }

            if (offset >= 0) {
                if (offset != s.length) {
                    sp.append(s.subSequence(offset, s.length))
                }
            }
            text.text = sp.build()

            CommonUtils.enableLinkClicks(text)
        }
    }

    fun findLinks(links: ArrayList<LinkSpan>, s: CharSequence, spec: PatternSpec) {
        // Every match becomes a LinkSpan whose type is the spec's group number and whose content
        // is the whole match.
        val m = spec.pattern.matcher(s)

        while (m.find()) {
            val start = m.start()
            val end = m.end()
            val type = spec.group
            val content = m.group(0)

            links.add(LinkSpan(type, content, start, end))
        }
    }


    /**
     * 按起始位置排序后，移除相互重叠的链接中较短的一个
     *
     * @see[Comparator]
     */
    fun removeOverlaps(links: ArrayList<LinkSpan>) {
        // Sorting by start, with the longer span first when starts are equal, lets each link be
        // compared with its next neighbour only.
        Collections.sort(links, LinkStartComparator)

        var i = 0
        var maxIndex = links.size

        while (i < maxIndex - 1) {
            val linkSpan1 = links[i]
            val linkSpan2 = links[i + 1]
            var remove = -1

            // When the second link starts inside the first and ends beyond it, the shorter one is
            // removed and equal lengths keep both; otherwise the second is removed. For [0,10) and
            // [5,12) the lengths are 10 and 7, so i+1 goes. After a removal i stays put, so the
            // same position is checked against its new neighbour.
            if (linkSpan1.start <= linkSpan2.start && linkSpan1.end > linkSpan2.start) {
                if (linkSpan2.end > linkSpan1.end) {
                    if (linkSpan1.end - linkSpan1.start > linkSpan2.end - linkSpan2.start) {
                        remove = i + 1
                    } else if (linkSpan1.end - linkSpan1.start < linkSpan2.end - linkSpan2.start) {
                        remove = i
                    }
                } else {
                    remove = i + 1
                }

                if (remove != -1) {
                    links.removeAt(remove)
                    maxIndex--
                    continue
                }
            }

            i++
        }
    }

    class PatternSpec(val pattern: Pattern, val group: Int)

    class LinkSpan(val type: Int, val content: String, val start: Int, val end: Int)

    object LinkStartComparator : Comparator<LinkSpan> {
        /**
         * Orders by start ascending, then by end descending, e.g. (0,10) before (0,5); identical
         * ranges compare as 0.
         */
        override fun compare(linkSpan1: LinkSpan, linkSpan2: LinkSpan): Int {
            return if (linkSpan1.start < linkSpan2.start) {
                -1
            } else if (linkSpan1.start > linkSpan2.start) {
                1
            } else if (linkSpan1.end < linkSpan2.end) {
                1
            } else {
                if (linkSpan1.end <= linkSpan2.end) 0 else -1
            }
        }
    }
}
