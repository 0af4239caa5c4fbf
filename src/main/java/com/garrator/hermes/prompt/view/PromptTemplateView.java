/*
 * Builds and runs a horizontal prompt bar. parse turns a template XML spec into Prompt objects
 * bound to pages found through the MenuCallback, and the private constructor wires up the text
 * bubble, the arrow buttons and the decorations. The cursor current indexes the prompts array: the
 * arrows move it, tapping the bubble presents the current prompt, and auto-advancing prompts call
 * showNextPrompt themselves. removePrompt and clearPrompts reset prompts and shrink the array, and
 * toXml writes the lock flag and each prompt back out. onLayout centres the arrows and bubble,
 * sizing the bubble to the widest prompt text.
 */
package com.garrator.hermes.prompt.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.ViewGroup;

import com.garrator.hermes.ColorIds;
import com.garrator.hermes.XmlSerializable;
import com.garrator.hermes.canvas.MenuCallback;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Renders a sequence of Prompts with buttons to step through them.
 */
public final class PromptTemplateView extends ViewGroup implements XmlSerializable {

    /**
     * Private, so instances come only from parse. Children are added in a fixed order: bubble,
     * previous, next, right decoration, left decoration.
     */
    private PromptTemplateView(Context context, MenuCallback source, boolean compactLayout, boolean leftDecorShown, boolean locked, Prompt[] prompts) {
        super(context);
        this.stateSource = source;
        setBackgroundColor(context.getResources().getColor(ColorIds.promptBackground));
        promptText = new PromptTextView(context, "", source.getTypeface());
        promptText.setOnClickListener(new CurrentPromptClickListener(this));
        previousButton = new PreviousButton(this, context, source);
        nextButton = new NextButton(this, context, source);
        rightDecorView = new RightDecorView(this, context, source);
        leftDecorView = new LeftDecorView(this, context, source);
        addView(promptText);
        addView(previousButton);
        addView(nextButton);
        addView(rightDecorView);
        addView(leftDecorView);
        this.compactLayout = compactLayout;
        // Compact layout is kept only when leftDecorShown is true; otherwise the full bar is used.
        if (this.compactLayout && !leftDecorShown) {
            this.compactLayout = false;
        }
        this.leftDecorShown = leftDecorShown;
        this.prompts = prompts;
        // current is still 0 here, so the bubble starts with the first prompt's text. A null or
        // empty array leaves the empty text.
        if (this.prompts != null && this.prompts.length > 0 && this.prompts[this.current] != null) {
            this.promptText.setText(this.prompts[this.current].getText());
        }
        this.locked = locked;
    }

    /**
     * Parses a template specification into a PromptTemplateView.
     *
     * Returns null if the specification holds no prompts or cannot be parsed.
     */
    public static PromptTemplateView parse(Context context, MenuCallback source, String xml) {
        final SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        try {
            final SAXParser saxParser = factory.newSAXParser();
            final XMLReader xmlReader = saxParser.getXMLReader();
            // external entities are not needed; readers that cannot turn them off still parse
            try {
                xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (SAXException ignore) {}
            final TemplateSpecHandler templateSpecHandler = new TemplateSpecHandler((byte) 0);
            xmlReader.setContentHandler(templateSpecHandler);
            xmlReader.parse(new InputSource(new StringReader(xml)));
            // Each spec is a String array: index 0 is the prompt type, 1 the prompt text, and 2
            // the page name used by the image, video, audio and text types.
            final List specs = templateSpecHandler.getPrompts();
            final ArrayList list = new ArrayList();
            if (specs != null) {
                for (Iterator iter = specs.iterator(); iter.hasNext();) {
                    final String[] promptSpec = (String[]) iter.next();
                    // Unknown types are skipped. Any exception while building a prompt, such as
                    // from the page lookup, is caught below and makes parse return null.
                    if (promptSpec != null && promptSpec[0] != null) {
                        if (promptSpec[0].equals("imagePrompt")) {
                            final ImagePrompt prompt = new ImagePrompt(source, promptSpec[1], source.findPageByName(promptSpec[2]).getImageTarget());
                            list.add(prompt);
                        } else if (promptSpec[0].equals("videoPrompt")) {
                            final VideoPrompt prompt = new VideoPrompt(source, promptSpec[1], source.findPageByName(promptSpec[2]).getVideoTarget());
                            list.add(prompt);
                        } else if (promptSpec[0].equals("audioPrompt")) {
                            final AudioPrompt prompt = new AudioPrompt(source, promptSpec[1], source.findPageByName(promptSpec[2]).getAudioTarget());
                            list.add(prompt);
                        } else if (promptSpec[0].equals("textPrompt")) {
                            final TextPrompt prompt = new TextPrompt(source, promptSpec[1], source.findPageByName(promptSpec[2]).getTextTarget());
                            list.add(prompt);
                        } else if (promptSpec[0].equals("playPrompt")) {
                            final PlayPrompt prompt = new PlayPrompt(source, promptSpec[1]);
                            list.add(prompt);
                        } else if (promptSpec[0].equals("sendPrompt")) {
                            final SendPrompt prompt = new SendPrompt(source, promptSpec[1]);
                            list.add(prompt);
                        }
                    }
                }
            }
            // Returns null rather than an empty bar when no known prompt type was found.
            return list.size() > 0 ?
                   new PromptTemplateView(context, source, templateSpecHandler.isTemplateCollapsed(), templateSpecHandler.isTemplateCloseShown(), templateSpecHandler.isTemplateLocked(), (Prompt[]) list.toArray(new Prompt[0])) : (PromptTemplateView) null;
        } catch (ParserConfigurationException ignore) {} catch (SAXException ignore) {} catch (IOException ignore) {} catch (Throwable ignore) {}
        // Reached after any parse or construction failure, since every Throwable is caught above.
        return null;
    }

    /**
     * This is a plain substring test. It matches only the exact form toXml writes, quote then
     * trailing space included.
     */
    public static boolean isLockedSpec(String specXml) {
        return specXml != null && specXml.contains("templateLocked=\"true\" ");
    }

    /**
     * This is a substring test for the opening tag with its trailing space, as toXml writes it.
     */
    public static boolean isTemplateXml(String specXml) {
        return specXml != null && specXml != null && specXml.contains("<TemplatePrompts ");
    }

    /**
     * Calls onLayout directly with the current size, so the bubble and arrows are placed again at
     * once after the text changes.
     */
    private void relayout() {
        this.onLayout(true, 0, 0, this.getWidth(), this.getHeight());
        this.invalidate();
    }

    public final boolean isLocked() {
        return this.locked;
    }

    /**
     * Resets and drops every prompt whose label equals elementName, then compacts the array
     * without the nulls. Prompts with null labels are never removed.
     */
    public final boolean removePrompt(String elementName) {
        boolean removed = false;
        if (elementName != null) {
            if (this.prompts != null) {
                for (int i = 0; i < this.prompts.length; ++i) {
                    final Prompt prompt = this.prompts[i];
                    if (prompt != null) {
                        final String label = prompt.getLabel();
                        if (label != null && label.equals(elementName)) {
                            removed = true;
                            this.prompts[i].reset();
                            this.prompts[i] = null;
                        }
                    }
                }
            }
            if (removed) {
                final ArrayList list = new ArrayList();
                for (Prompt prompt: prompts) {
                    if (prompt != null) {
                        list.add(prompt);
                    }
                }
                this.prompts = (Prompt[]) list.toArray(new Prompt[0]);
                // The cursor steps back only once, clamped at 0. Example: with 3 prompts, current
                // 2 and one removed, current becomes 1.
                if (this.current >= this.prompts.length) {
                    --this.current;
                    if (this.current < 0) {
                        this.current = 0;
                    }
                }
            }
        }
        return removed;
    }


    public final Prompt getCurrentPrompt() {
        // Null when there are no prompts or current is out of range, which also covers an empty
        // array.
        return this.prompts != null && this.current >= 0 && this.current < this.prompts.length ? this.prompts[this.current] : null;
    }

    /**
     * Advances and clamps at the last prompt, so at the end the bar stays put. With 3 prompts and
     * current 2, current becomes 3 and then 2. With an empty array, current becomes -1 and the
     * bubble is cleared.
     */
    public final void showNextPrompt() {
        ++this.current;
        // Without a prompts array only the cursor is reset; the text and layout are left
        // untouched.
        if (this.prompts == null) {
            this.current = 0;
        } else {
            if (this.prompts.length <= this.current) {
                this.current = this.prompts.length - 1;
            }
            final Prompt prompt = this.getCurrentPrompt();
            if (prompt != null && prompt.getText() != null) {
                this.promptText.setText(prompt.getText());
            } else {
                this.promptText.setText("");
            }
            this.relayout();
        }
    }

    /**
     * Mirrors showNextPrompt but clamps at the first prompt. With an empty array, current ends at
     * 0 and the bubble is cleared.
     */
    public final void showPreviousPrompt() {
        --this.current;
        if (this.prompts == null) {
            this.current = 0;
        } else {
            if (this.current < 0) {
                this.current = 0;
            }
            final Prompt prompt = this.getCurrentPrompt();
            if (prompt != null && prompt.getText() != null) {
                this.promptText.setText(prompt.getText());
            } else {
                this.promptText.setText("");
            }
            this.relayout();
        }
    }

    /**
     * Resets each prompt, then forgets the array; both branches end with prompts null. current is
     * not changed.
     */
    public final void clearPrompts() {
        if (this.prompts != null && this.prompts.length != 0) {
            for (Prompt prompt: prompts) {
                if (prompt != null) {
                    prompt.reset();
                }
            }
            this.prompts = null;
        } else {
            this.prompts = null;
        }
    }

    /**
     * Writes the lock flag, then each non-null prompt's own element inside TemplatePrompts.
     * isLockedSpec and isTemplateXml rely on the exact spacing written here. The compact-layout
     * and decoration flags are not written.
     */
    @Override
    public final String toXml() {
        final StringBuffer xml = new StringBuffer();
        xml.append("<TemplateSpecification ");
        xml.append("templateLocked=\"").append(this.locked).append("\" ");
        xml.append(">");
        xml.append("<TemplatePrompts ");
        xml.append(">");
        if (this.prompts != null) {
            for (Prompt prompt: prompts) {
                if (prompt != null) {
                    xml.append(prompt.toXml());
                }
            }
        }
        xml.append("</TemplatePrompts>");
        xml.append("</TemplateSpecification>");
        return xml.toString();
    }

    /**
     * compactLayout and leftDecorShown pick the path taken in onLayout. locked is only read by
     * isLocked and toXml.
     */
    boolean compactLayout = false;
    boolean leftDecorShown = false;
    boolean locked = true;
    PreviousButton previousButton;
    NextButton nextButton;
    RightDecorView rightDecorView;
    LeftDecorView leftDecorView;
    PromptTextView promptText;
    MenuCallback stateSource;
    Prompt[] prompts;
    /**
     * Index into prompts for the shown prompt. It can be -1 after showNextPrompt on an empty
     * array.
     */
    int current = 0;

    @Override
    protected final void onLayout(boolean changed, int l, int t, int r, int b) {
        invalidate();
        // Compact layout shows only the right decoration, at its bitmap size, and collapses
        // everything else to zero size.
        if (this.compactLayout) {
            this.promptText.layout(0, 0, 0, 0);
            this.previousButton.layout(0, 0, 0, 0);
            this.nextButton.layout(0, 0, 0, 0);
            this.leftDecorView.layout(0, 0, 0, 0);
            final Rect rightBounds = this.rightDecorView.getBitmapBounds();
            this.rightDecorView.layout(0, 0, rightBounds.width(), rightBounds.height());
        } else {
            // Full layout puts the optional left decoration at the left edge, then the previous
            // arrow, bubble and next arrow, centred as a group in the space after the decoration.
            final Rect leftDecorBounds = this.leftDecorView.getBitmapBounds();
            int leftOffset = 0;
            if (this.leftDecorShown) {
                this.leftDecorView.layout(0, 0, leftDecorBounds.width(), leftDecorBounds.height());
                leftOffset = leftDecorBounds.width();
            }
            final Rect buttonBounds = this.previousButton.getBitmapBounds();
            // Arrows are centred vertically. A bar shorter than the arrow bitmap pins them to the
            // top.
            int buttonTop = (b - t - buttonBounds.height()) / 2;
            if (buttonTop < 0) {
                buttonTop = 0;
            }
            // Example: a width of 600, arrows 60 wide and a decoration 80 wide leave 600 - 120 -
            // 80 = 400 for the bubble.
            final int promptMaxWidth = (r - l) - 2 * buttonBounds.width() - leftOffset;
            if (promptMaxWidth > 0) {
                final ArrayList texts = new ArrayList();
                if (this.prompts != null) {
                    for (Prompt prompt: this.prompts) {
                        texts.add(prompt.getText());
                    }
                }
                // Text is fitted into a box as tall as an arrow. If the widest text measures 300
                // of 400, left is 50 and the whole group is centred.
                int maxWidth = PromptTextView.measureMaxWidth(texts, this.promptText.typeface, promptMaxWidth, buttonBounds.height());
                int left;
                if (maxWidth > 0) {
                    left = (promptMaxWidth - maxWidth) / 2;
                } else {
                    maxWidth = promptMaxWidth;
                    left = 0;
                }
                // The bubble sits at the top, with the arrow bitmap's height, while the arrows are
                // placed at buttonTop.
                this.promptText.layout(leftOffset + buttonBounds.width() + left, 0, leftOffset + buttonBounds.width() + left + maxWidth, buttonBounds.height());
                this.previousButton.layout(leftOffset + left, buttonTop, leftOffset + buttonBounds.width() + left, buttonTop + buttonBounds.height());
                this.nextButton.layout(leftOffset + buttonBounds.width() + left + maxWidth, buttonTop, leftOffset + buttonBounds.width() + left + maxWidth + buttonBounds.width(), buttonTop + buttonBounds.height());
            } else {
                this.promptText.layout(0, 0, 0, 0);
            }
            // Full layout always hides the right decoration.
            this.rightDecorView.layout(0, 0, 0, 0);
        }
    }
}
