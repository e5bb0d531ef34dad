package com.melmevel.utils;

import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Renders the lists the rich editor writes: ul items get a bullet, ol items a running number.
 */
public class HtmlTagHandler implements Html.TagHandler {

    /** One entry per open list: -1 for ul, else the last number used in that ol. */
    private final Deque<Integer> lists = new ArrayDeque<>();

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if ("ul".equalsIgnoreCase(tag) || "ol".equalsIgnoreCase(tag)) {
            if (opening) {
                lists.push("ul".equalsIgnoreCase(tag) ? -1 : 0);
            } else {
                lists.poll();
            }
            newLine(output);
        } else if ("li".equalsIgnoreCase(tag) && opening) {
            newLine(output);
            for (int i = 1; i < lists.size(); i++) {
                output.append("    ");
            }
            Integer number = lists.poll();
            if (number == null || number < 0) {
                output.append("\u2022 ");
            } else {
                number++;
                output.append(number + ". ");
            }
            if (number != null) {
                lists.push(number);
            }
        }
    }

    private void newLine(Editable output) {
        if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
            output.append('\n');
        }
    }
}
