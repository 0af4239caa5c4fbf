/*
 * Builds two complete HTML5 pages for one postcard and starts a background upload of both. The two
 * pages share the same header, size constants, canvas-fitting setup script and loading/playback
 * script, and differ only in the middle section: one takes each ScriptWriter's writeLiteral
 * output, the other its writeResolved output. Elements have to be added with addElement before
 * sendPostcard, and their script is written in the order they were added. The generated script
 * waits for its images, videos and audio to load, then redraws the canvas every 33 ms until
 * stopPlaybackTime has passed.
 */
package com.garrator.hermes.export;

import android.app.Activity;

import com.garrator.hermes.transfer.Finishable;
import com.garrator.hermes.transfer.TransferSource;
import com.garrator.hermes.transfer.Uploader;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public final class PostcardHtml {

    /**
     * Logical postcard size. Element positions are written in this coordinate space, and the page
     * scales them to the real canvas through canvasScalingMultiplier.
     */
    int desiredWidth;
    int desiredHeight;
    /**
     * Upper bounds in pixels for the on-screen canvas, applied after the aspect-ratio fit.
     */
    int maximumCanvasWidth;
    int maximumCanvasHeight;
    /**
     * Raw list that only addElement fills with ScriptWriter instances, kept in insertion order;
     * both append loops cast each entry back to ScriptWriter.
     */
    ArrayList elements = new ArrayList();

    /**
     * Nothing is validated here. A desiredHeight of 0 would make the page's aspect ratio an
     * infinite JavaScript value.
     */
    public PostcardHtml(int width, int height, int maxwidth, int maxheight) {
        desiredWidth = width;
        desiredHeight = height;
        maximumCanvasWidth = maxwidth;
        maximumCanvasHeight = maxheight;
    }

    public final void addElement(ScriptWriter e) {
        elements.add(e);
    }

    /**
     * Returns false on every path, and returns before the upload has finished, because the upload
     * runs on a new thread. With a null uploader nothing is built or sent. A non-null uploader
     * with a null source throws NullPointerException at createFinishable.
     */
    public final boolean sendPostcard(String postcardName, Uploader u,
            TransferSource source, Activity act, ListConsumer listener) {
        if (u != null) {
            // Both buffers must be assembled in exactly this order. The header leaves canvasApp()
            // open, and only appendLoadingScript closes it along with the script, body and html
            // tags.
            StringBuffer out = new StringBuffer();
            StringBuffer alternate = new StringBuffer();
            appendHeader(out);
            // These lines land inside canvasApp(), so they become local variables that the setup
            // and drawScreen script read. They have no trailing newline, but the semicolons keep
            // the JavaScript valid.
            out.append("  var desiredWidth = " + desiredWidth + ";");
            out.append("  var desiredHeight = " + desiredHeight + ";");
            appendPageSetup(out);
            appendElementDeclarations(out);
            appendLoadingScript(out);

            appendHeader(alternate);
            alternate.append("  var desiredWidth = " + desiredWidth + ";");
            alternate.append("  var desiredHeight = " + desiredHeight + ";");
            appendPageSetup(alternate);
            appendElementPlayback(alternate);
            appendLoadingScript(alternate);

            String stringToWrite = out.toString();
            String stringToWriteToAlternateWhenUnavailable = alternate
                    .toString();
            // getBytes() without arguments uses the platform default charset, which is UTF-8 on
            // Android, matching the page's meta charset.
            byte buffer[] = stringToWrite.getBytes();
            byte alternateBuffer[] = stringToWriteToAlternateWhenUnavailable
                    .getBytes();
            ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
            ByteArrayInputStream alternateBais = new ByteArrayInputStream(alternateBuffer);
            // The size is a byte count, not a character count. For example, a two-character string
            // of "é" characters becomes four bytes in UTF-8.
            long lsize = buffer.length;
            long lalternatesize = alternateBuffer.length;
            // The finishable is created on the calling thread before the task starts, and the task
            // receives it.
            Finishable f = source.createFinishable();
            // The name is built from the current milliseconds and the postcard name, for example
            // "URL_1000_beach.html" for postcard "beach". The second name calls new Date() again,
            // so its timestamp can be one millisecond later.
            String filename = "URL_" + new Date().getTime() + "_" + postcardName
                    + ".html";
            String alternateFilename = "DBL_" + new Date().getTime() +
                    "_" + postcardName + ".html";
            // The task receives both pages with their names, streams and byte sizes, plus the
            // source, listener, activity and finishable. Each call to sendPostcard starts its own
            // thread.
            Thread t = new Thread(new HtmlExportTask(this, u, filename, bais,
                    lsize, source, listener, alternateFilename, alternateBais, lalternatesize, act, f));
            t.start();
        }
        return false;
    }

    /**
     * Emits the fixed page prologue and opens the script and the canvasApp() function without
     * closing them, so the remaining generated script ends up inside that function.
     */
    private static void appendHeader(StringBuffer out) {
        out.append("<!doctype html>\n");
        out.append("<html lang=\"en\">\n");
        out.append("<head>\n");
        out.append("<meta charset=\"UTF-8\">\n");
        out.append("<meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge,chrome=1\">\n");
        out.append("<title>VideoPostcard</title>\n");
        out.append("</head>\n");
        out.append("<body bgcolor=\"#000000\">\n");
        out.append("  <div id=\"divOne\" style=\"position:absolute; top:0px; left: 0px;\">\n");
        // The 500x300 canvas size is only a starting value. The setup script and every drawScreen
        // call overwrite width and height.
        out.append("    <canvas id=\"canvasOne\" width=\"500\" height=\"300\">\n");
        out.append("      Your browser does not support HTML5 Canvas. Please use a browser that does such as the latest versions of Chrome or IE9.\n");
        out.append("    </canvas>\n");
        out.append("  </div>\n");
        // canvasApp() runs only after the window load event, so the canvas and div already exist
        // when it looks them up by id.
        out.append("<script type=\"text/javascript\">\n");
        out.append("window.addEventListener(\"load\", eventWindowLoaded, false);\n");
        out.append("function eventWindowLoaded () {\n");
        out.append("  canvasApp();\n");
        out.append("}\n");
        out.append("function canvasApp() {\n");
        out.append("  var theCanvas = document.getElementById(\"canvasOne\");\n");
        out.append("  var canvasScalingMultiplier = 1.0;\n");
        out.append("  var theDiv = document.getElementById(\"divOne\");\n");
     }

    /**
     * Emits script that fits the desired aspect ratio into the window and then caps the result by
     * the maximum size. Example: desired 640x480 (ratio 1.333) in a 1000x500 window (ratio 2.0) is
     * limited by height, giving 666.7x500; the 600x600 cap then gives 600x450. The div is placed
     * at top 25px and left 200px, and canvasScalingMultiplier becomes 600/640 = 0.9375.
     */
    private void appendPageSetup(StringBuffer out) {
        out.append("  var desiredAspectRatio = (1.0 * desiredWidth)/desiredHeight;\n");
        out.append("  var windowWidth = window.innerWidth;\n");
        out.append("  var windowHeight = window.innerHeight;\n");
        out.append("  var windowAspectRatio = (1.0 * windowWidth)/windowHeight;\n");
        out.append("  var actualWidth = windowWidth;\n");
        out.append("  var actualHeight = windowHeight;\n");
        out.append("  if(desiredAspectRatio > windowAspectRatio){// we are limited by width\n");
        out.append("    actualHeight = actualWidth / desiredAspectRatio;\n");
        out.append("  }\n");
        out.append("  else {// We are limited by height\n");
        out.append("    actualWidth = actualHeight * desiredAspectRatio;\n");
        out.append("  }\n");
        // The caps are checked width first, then height. Each cap recomputes the other side from
        // the ratio, so the aspect ratio is kept.
        out.append("  var maximumCanvasWidth = " + maximumCanvasWidth + ";\n");
        out.append("  var maximumCanvasHeight = " + maximumCanvasHeight + ";\n");
        out.append("  if(actualWidth > maximumCanvasWidth){\n");
        out.append("    actualWidth = maximumCanvasWidth;\n");
        out.append("    actualHeight = actualWidth / desiredAspectRatio;");
        out.append("  }\n");
        out.append("  if(actualHeight > maximumCanvasHeight){\n");
        out.append("    actualHeight = maximumCanvasHeight;\n");
        out.append("    actualWidth = actualHeight * desiredAspectRatio;");
        out.append("  }\n");
        out.append("  theDiv.style.top = ((windowHeight - actualHeight)/2.0) + \"px\";\n");
        out.append("  theDiv.style.left = ((windowWidth - actualWidth)/2.0) + \"px\";\n");
        // One multiplier serves both axes because the width and height keep the desired ratio.
        out.append("  canvasScalingMultiplier = actualWidth / desiredWidth;\n");
        out.append("\n");
        out.append("  theCanvas.width = actualWidth;\n");
        out.append("  theCanvas.height = actualHeight;\n");
        out.append("  var context = theCanvas.getContext(\"2d\");\n");
        // Wraps console.log in a try block, so logging cannot stop the script on a page where
        // console is unavailable.
        out.append("  var Debugger = function () { };\n");
        out.append("  Debugger.log = function (message) {\n");
        out.append("    try {\n");
        out.append("      console.log(message);\n");
        out.append("    }\n");
        out.append("    catch (exception) {\n");
        out.append("      return;\n");
        out.append("    }\n");
        out.append("  }\n");
        out.append("\n");
        out.append("  function linearlyInterpolate(startValue, endValue, startTime, endTime, time){\n");
        out.append("    return startValue + (endValue - startValue)*(time - startTime)/(endTime - startTime);\n");
        out.append("  }\n");
        // Returns the value from the first segment whose closed time range contains the given
        // time, interpolated linearly. If no segment covers that time, it returns 0.
        out.append("  function linearlyInterpolateMultipoint(startValues, endValues, startTimes, endTimes, arraySizes, time){\n");
        out.append("    for(j = 0; j < arraySizes; j++){\n");
        out.append("      if(startTimes[j] <= time && endTimes[j] >= time){\n");
        out.append("        return startValues[j] + (endValues[j] - startValues[j])*(time - startTimes[j])/(endTimes[j] - startTimes[j]);\n");
        out.append("      }\n");
        out.append("    }\n");
        out.append("    return 0;\n");
        out.append("  }\n");
        out.append("\n");
        out.append("  // Declare the various arrays upfront so that only additions to them will need to be done later\n");
        // The loading script sizes its loops from these arrays and counts. Whatever is written
        // between setup and the loading script has to fill them; if nothing is written, every
        // count stays 0.
        out.append("  var elementInformationInTime = new Array();\n");
        out.append("  var imageNames = new Array();\n");
        out.append("  var videoNamesMp4 = new Array();\n");
        out.append("  var videoNamesWebm = new Array();\n");
        out.append("  var videoNamesOgg = new Array();\n");
        out.append("  var audioNamesMp3 = new Array();\n");
        out.append("  var audioNamesWebm = new Array();\n");
        out.append("  var audioNamesOgg = new Array();\n");
        out.append("  var textInfo = new Array();\n");
        out.append("  var elementType = new Array();\n");
        out.append("\n");
        out.append("  // Declare the various counts upfront and initialize to 0.  These will be incremented later.\n");
        out.append("  var loadedCount = 0;\n");
        out.append("  var totalImageCount = 0;\n");
        out.append("  var totalVideoCount = 0;\n");
        out.append("  var totalAudioCount = 0;\n");
        out.append("  var totalTextCount = 0;\n");
        out.append("  var i = 0;\n");
        // Time in milliseconds after playback start at which drawing stops. If nothing raises it
        // above 0, the first frame stops the timer at once.
        out.append("  var stopPlaybackTime = 0;\n");
        out.append("\n");
    }

    /**
     * Every element appends to the same buffer, in insertion order.
     */
    private void appendElementDeclarations(StringBuffer out) {
        Iterator i = elements.iterator();
        while(i.hasNext()) {
            ScriptWriter w = (ScriptWriter) i.next();
            w.writeLiteral(out);
        }
    }
    private void appendElementPlayback(StringBuffer out) {
        Iterator i = elements.iterator();
        while(i.hasNext()) {
            ScriptWriter w = (ScriptWriter) i.next();
            w.writeResolved(out);
        }
    }

    /**
     * Emits the resource loaders, the draw helpers and the frame loop, then closes canvasApp(),
     * the script, the body and the html element.
     */
    private static void appendLoadingScript(StringBuffer out) {
        out.append("  // Declare total counts\n");
        // Text entries need no loading, so only images, videos and audio count toward the start of
        // playback. All four kinds count toward the drawing loop.
        out.append("  var totalToLoadCount = totalImageCount + totalVideoCount + totalAudioCount;\n");
        out.append("  var totalCount = totalImageCount + totalVideoCount + totalAudioCount + totalTextCount;\n");
        out.append("\n");
        out.append("  var startTime = 0;\n");
        out.append("  var intervalTimer;\n");
        // Each loaded resource bumps the shared counter. Playback starts when the counter reaches
        // the number of resources to load.
        out.append("  function resourceLoaded(){\n");
        out.append("    loadedCount = loadedCount + 1;\n");
        out.append("    Debugger.log(\"resourceLoaded, loadedCount: \" + loadedCount);\n");
        out.append("    if(loadedCount >= totalToLoadCount){\n");
        out.append("      startTime = (new Date()).getTime();\n");
        // A 33 ms interval gives roughly 30 frames per second.
        out.append("      intervalTimer = setInterval(drawScreen, 33);\n");
        out.append("      var fallBackStopTime = stopPlaybackTime;\n");
        // A one-shot timer that clears the interval after stopPlaybackTime milliseconds, as a
        // backup to the stop check inside drawScreen.
        out.append("      setTimeout (\"clearInterval(\" + intervalTimer + \")\", fallBackStopTime);\n");
        out.append("    }\n");
        out.append("  }\n");
        // With nothing to load, as on a card of text alone, no load event comes, so playback
        // starts at once.
        out.append("  if(totalToLoadCount == 0){\n");
        out.append("    resourceLoaded();\n");
        out.append("  }\n");
        out.append("\n");
        out.append("  var postcardImages=new Array();\n");
        out.append("  for (i = 0; i < totalImageCount; i++){\n");
        out.append("    postcardImages[i] = new Image();\n");
        // The handler is attached before src is set, so a load that finishes immediately is still
        // counted.
        out.append("    postcardImages[i].onload = function() {\n");
        out.append("      resourceLoaded();\n");
        out.append("    }\n");
        out.append("    postcardImages[i].src = imageNames[i];\n");
        out.append("  }\n");
        out.append("\n");
        // A hidden div holds the video and audio elements. They are played through the media API
        // and drawn onto the canvas, and never shown directly.
        out.append("  var videoDiv;\n");
        out.append("  videoDiv = document.createElement('div');\n");
        out.append("  document.body.appendChild(videoDiv);\n");
        out.append("  videoDiv.setAttribute(\"style\", \"display:none;\");\n");
        out.append("  var postcardVideos = new Array();\n");
        out.append("  for (i = 0; i < totalVideoCount; i++){\n");
        out.append("    postcardVideos[i] = document.createElement(\"video\");\n");
        // A source tag is added only for formats whose name array has an entry at this index, so
        // the browser can choose among the formats given.
        out.append("    if (typeof videoNamesMp4[i] != 'undefined') {\n");
        out.append("      var videoSourceMp4 = document.createElement(\"source\");\n");
        out.append("      videoSourceMp4.setAttribute(\"type\", \"video/mp4\");\n");
        out.append("      videoSourceMp4.setAttribute(\"src\", videoNamesMp4[i]);\n");
        out.append("      postcardVideos[i].appendChild(videoSourceMp4);\n");
        out.append("    }\n");
        out.append("    if (typeof videoNamesWebm[i] != 'undefined') {\n");
        out.append("      var videoSourceWebm = document.createElement(\"source\");\n");
        out.append("      videoSourceWebm.setAttribute(\"type\", \"video/webm\");\n");
        out.append("      videoSourceWebm.setAttribute(\"src\", videoNamesWebm[i]);\n");
        out.append("      postcardVideos[i].appendChild(videoSourceWebm);\n");
        out.append("    }\n");
        out.append("    if (typeof videoNamesOgg[i] != 'undefined') {\n");
        out.append("      var videoSourceOgg = document.createElement(\"source\");\n");
        out.append("      videoSourceOgg.setAttribute(\"type\", \"video/ogg\");\n");
        out.append("      videoSourceOgg.setAttribute(\"src\", videoNamesOgg[i]);\n");
        out.append("      postcardVideos[i].appendChild(videoSourceOgg);\n");
        out.append("    }\n");
        // loadedmetadata counts a video as loaded once its dimensions are known, which
        // drawVideoElement needs for centring.
        out.append("    postcardVideos[i].addEventListener(\"loadedmetadata\", resourceLoaded, false);\n");
        out.append("//    postcardVideos[i].addEventListener(\"loadeddata\", resourceLoaded, false);\n");
        out.append("//    postcardVideos[i].addEventListener(\"canplaythrough\", resourceLoaded, false);\n");
        out.append("    postcardVideos[i].loop = false;\n");
        out.append("    videoDiv.appendChild(postcardVideos[i]);\n");
        out.append("  }\n");
        out.append("\n");
        out.append("  var postcardAudios = new Array();\n");
        // Unlike video, all three audio sources are always added, whether or not their name
        // entries exist. Audio counts as loaded on loadeddata.
        out.append("  for (i = 0; i < totalAudioCount; i++){\n");
        out.append("    postcardAudios[i] = document.createElement(\"audio\");\n");
        out.append("    var audioSourceMp3 = document.createElement(\"source\");\n");
        out.append("    audioSourceMp3.setAttribute(\"type\", \"audio/mp3\");\n");
        out.append("    audioSourceMp3.setAttribute(\"src\", audioNamesMp3[i]);\n");
        out.append("    postcardAudios[i].appendChild(audioSourceMp3);\n");
        out.append("    var audioSourceWebm = document.createElement(\"source\");\n");
        out.append("    audioSourceWebm.setAttribute(\"type\", \"audio/webm\");\n");
        out.append("    audioSourceWebm.setAttribute(\"src\", audioNamesWebm[i]);\n");
        out.append("    postcardAudios[i].appendChild(audioSourceWebm);\n");
        out.append("    var audioSourceOgg = document.createElement(\"source\");\n");
        out.append("    audioSourceOgg.setAttribute(\"type\", \"audio/ogg\");\n");
        out.append("    audioSourceOgg.setAttribute(\"src\", audioNamesOgg[i]);\n");
        out.append("    postcardAudios[i].appendChild(audioSourceOgg);\n");
        out.append("    postcardAudios[i].addEventListener(\"loadeddata\", resourceLoaded, false);\n");
        out.append("    postcardAudios[i].loop = false;\n");
        out.append("    videoDiv.appendChild(postcardAudios[i]);\n");
        out.append("  }\n");
        out.append("\n");
        // Every draw helper uses the same transform sequence. It resets to identity, scales from
        // desired-size coordinates to canvas pixels, moves to the position, applies the element
        // scale, then rotates around that point.
        out.append("  function drawImageElement(toDraw, positionX, positionY, scale, rotation){\n");
        out.append("    context.save();\n");
        out.append("    context.setTransform(1,0,0,1,0,0);\n");
        out.append("    context.scale(canvasScalingMultiplier, canvasScalingMultiplier);\n");
        out.append("    var imageWidth = toDraw.width;\n");
        out.append("    var imageHeight = toDraw.height;\n");
        out.append("    context.translate(positionX, positionY);\n");
        out.append("    context.scale(scale, scale);\n");
        // Rotation arrives in degrees. For example, 90 becomes π/2 radians.
        out.append("    var rotationToUse = rotation * Math.PI / 180;\n");
        out.append("    context.rotate(rotationToUse);\n");
        // Drawing at minus half the size centres the image on the position. For example, a 200x100
        // image is drawn from (-100,-50).
        out.append("    context.drawImage(toDraw, - 0.5 * imageWidth, - 0.5 * imageHeight);\n");
        out.append("    context.restore();\n");
        out.append("  }\n");
        out.append("\n");
        out.append("  function drawVideoElement(toDraw, positionX, positionY, scale, rotation){\n");
        out.append("    context.save();\n");
        out.append("    context.setTransform(1,0,0,1,0,0);\n");
        out.append("    context.scale(canvasScalingMultiplier, canvasScalingMultiplier);\n");
        // Video frames use videoWidth and videoHeight, the intrinsic frame size, because a video
        // element has no useful width or height here.
        out.append("    var videoWidth = toDraw.videoWidth;\n");
        out.append("    var videoHeight = toDraw.videoHeight;\n");
        out.append("//    Debugger.log(\"videoWidth: \" + videoWidth + \", videoHeight: \" + videoHeight);\n");
        out.append("    context.translate(positionX, positionY);\n");
        out.append("    context.scale(scale, scale);\n");
        out.append("    var rotationToUse = rotation * Math.PI / 180;\n");
        out.append("    context.rotate(rotationToUse);\n");
        out.append("//    context.strokeRect(- 0.5 * videoWidth, - 0.5 * videoHeight, videoWidth, videoHeight);\n");
        out.append("//    context.fillRect(- 0.5 * videoWidth, - 0.5 * videoHeight, videoWidth, videoHeight);\n");
        out.append("    context.drawImage(toDraw, - 0.5 * videoWidth, - 0.5 * videoHeight);\n");
        out.append("    context.restore();\n");
        out.append("  }\n");
        out.append("\n");
        // Text is drawn at the transformed origin. drawScreen sets textAlign to center and
        // textBaseline to middle before any call, so the text is centred on its position. save()
        // and restore() undo the font, colour and alpha changes afterwards.
        out.append("  function drawTextElement(textToDraw, positionX, positionY, scale, rotation, fontFace, fontSize, fontWeight, fontStyle, textFillColor, textTransparency){\n");
        out.append("    context.save();\n");
        out.append("\n");
        out.append("    context.setTransform(1,0,0,1,0,0);\n");
        out.append("    context.scale(canvasScalingMultiplier, canvasScalingMultiplier);\n");
        out.append("    context.translate(positionX, positionY);\n");
        out.append("    context.scale(scale, scale);\n");
        out.append("    var rotationToUse = rotation * Math.PI / 180;\n");
        out.append("    context.rotate(rotationToUse);\n");
        out.append("\n");
        // The font is built as weight, style, size in px, then face. For example, "bold italic
        // 24px Arial".
        out.append("    context.font = fontWeight + \" \" + fontStyle + \" \" + fontSize + \"px \" + fontFace;\n");
        out.append("    context.fillStyle = textFillColor;\n");
        out.append("    context.globalAlpha = textTransparency;\n");
        out.append("    context.fillText(textToDraw, 0, 0);\n");
        out.append("\n");
        out.append("    context.restore();\n");
        out.append("  }\n");
        out.append("\n");
        // Runs every 33 ms. It recomputes the layout so the canvas follows window resizes, stops
        // once stopPlaybackTime has passed, and otherwise paints a white background and every
        // element active at the current time.
        out.append("  function drawScreen() {\n");
        out.append("    windowWidth = window.innerWidth;\n");
        out.append("    windowHeight = window.innerHeight;\n");
        out.append("    windowAspectRatio = (1.0 * windowWidth)/windowHeight;\n");
        out.append("    actualWidth = windowWidth;\n");
        out.append("    actualHeight = windowHeight;\n");
        out.append("    if(desiredAspectRatio > windowAspectRatio){// we are limited by width\n");
        out.append("      actualHeight = actualWidth / desiredAspectRatio;\n");
        out.append("    }\n");
        out.append("    else {// We are limited by height\n");
        out.append("      actualWidth = actualHeight * desiredAspectRatio;\n");
        out.append("    }\n");
        out.append("    if(actualWidth > maximumCanvasWidth){\n");
        out.append("      actualWidth = maximumCanvasWidth;\n");
        out.append("      actualHeight = actualWidth / desiredAspectRatio;");
        out.append("    }\n");
        out.append("    if(actualHeight > maximumCanvasHeight){\n");
        out.append("      actualHeight = maximumCanvasHeight;\n");
        out.append("      actualWidth = actualHeight * desiredAspectRatio;");
        out.append("    }\n");
        out.append("  theDiv.style.top = ((windowHeight - actualHeight)/2.0) + \"px\";\n");
        out.append("  theDiv.style.left = ((windowWidth - actualWidth)/2.0) + \"px\";\n");
        out.append("    canvasScalingMultiplier = actualWidth / desiredWidth;\n");
        out.append("\n");
        // Assigning the canvas size also clears it and resets the context state, which is why the
        // fill and font settings below are set again on every frame.
        out.append("    theCanvas.width = actualWidth;\n");
        out.append("    theCanvas.height = actualHeight;\n");
        out.append("    var currentTime = (new Date()).getTime();\n");
        out.append("    var timeSinceStart = currentTime - startTime;\n");
        // The stop check comes after the resize, so the last frame drawn stays visible after the
        // timer is cleared.
        out.append("    if(timeSinceStart >= stopPlaybackTime){\n");
        out.append("        Debugger.log(\"intervalTimer: \" + intervalTimer);\n");
        out.append("        clearInterval(intervalTimer);\n");
        out.append("        return;\n");
        out.append("    }\n");
        out.append("    context.fillStyle = '#ffffff';\n");
        out.append("    context.fillRect(0, 0, theCanvas.width, theCanvas.height);\n");
        out.append("    context.fillStyle = '#aaaaaa';\n");
        out.append("    context.font = '20px _sans';\n");
        out.append("    context.textBaseline = 'middle';\n");
        out.append("    context.textAlign = 'center';\n");
        out.append("//    Debugger.log(\"timeSinceStart: \" + timeSinceStart);\n");
        // Each media type has its own index because postcardImages, postcardVideos, postcardAudios
        // and textInfo are indexed per type, while elementType and elementInformationInTime are
        // indexed over all elements.
        out.append("    var ix = 0; // image index\n");
        out.append("    var vx = 0; // video index\n");
        out.append("    var ax = 0; // audio index\n");
        out.append("    var tx = 0; // text index\n");
        // Elements are painted in list order, so later elements cover earlier ones. For example,
        // with elementType ["text","image","image"], entry 2 draws postcardImages[1].
        out.append("    for(i = 0; i < totalCount; i++){\n");
        out.append("      if(elementType[i] == \"image\"){\n");
        out.append("        if(elementInformationInTime[i].startTime <= timeSinceStart && elementInformationInTime[i].endTime >= timeSinceStart){\n");
        out.append("          drawImageElement(postcardImages[ix], elementInformationInTime[i].xFunction(timeSinceStart), elementInformationInTime[i].yFunction(timeSinceStart), elementInformationInTime[i].scaleFunction(timeSinceStart), elementInformationInTime[i].rotateFunction(timeSinceStart));\n");
        out.append("        } \n");
        // The index advances even when an element is outside its time window. This keeps the n-th
        // entry of a type matched with the n-th loaded resource of that type.
        out.append("        ix++;\n");
        out.append("      }\n");
        out.append("      else if(elementType[i] == \"video\"){\n");
        out.append("        if(elementInformationInTime[i].startTime <= timeSinceStart && elementInformationInTime[i].endTime >= timeSinceStart){\n");
        // play() is called only while the video is paused, so an active video is not restarted on
        // every frame. Outside its window the video is paused and keeps its current position.
        out.append("          if(postcardVideos[vx].paused){\n");
        out.append("            postcardVideos[vx].play();\n");
        out.append("          }\n");
        out.append("          drawVideoElement(postcardVideos[vx], elementInformationInTime[i].xFunction(timeSinceStart), elementInformationInTime[i].yFunction(timeSinceStart), elementInformationInTime[i].scaleFunction(timeSinceStart), elementInformationInTime[i].rotateFunction(timeSinceStart));\n");
        out.append("        }\n");
        out.append("        else {\n");
        out.append("          postcardVideos[vx].pause();\n");
        out.append("        }\n");
        out.append("        vx++;\n");
        out.append("      }\n");
        // Audio is never drawn. Its time window only toggles play and pause.
        out.append("      else if(elementType[i] == \"audio\"){\n");
        out.append("        if(elementInformationInTime[i].startTime <= timeSinceStart && elementInformationInTime[i].endTime >= timeSinceStart){\n");
        out.append("          if(postcardAudios[ax].paused){\n");
        out.append("            postcardAudios[ax].play();\n");
        out.append("          }\n");
        out.append("        }\n");
        out.append("        else {\n");
        out.append("            postcardAudios[ax].pause();\n");
        out.append("        }\n");
        out.append("        ax++;\n");
        out.append("      }\n");
        out.append("      else if(elementType[i] == \"text\"){\n");
        out.append("        if(elementInformationInTime[i].startTime <= timeSinceStart && elementInformationInTime[i].endTime >= timeSinceStart){\n");
        out.append("          drawTextElement(textInfo[tx].message, elementInformationInTime[i].xFunction(timeSinceStart), elementInformationInTime[i].yFunction(timeSinceStart), elementInformationInTime[i].scaleFunction(timeSinceStart), elementInformationInTime[i].rotateFunction(timeSinceStart), textInfo[tx].fontFace, textInfo[tx].fontSize, textInfo[tx].fontWeight, textInfo[tx].fontStyle, textInfo[tx].textFillColor, textInfo[tx].textTransparency);\n");
        out.append("        }\n");
        out.append("        tx++;\n");
        out.append("      }\n");
        out.append("    }\n");
        out.append("  }\n");
        // Closes canvasApp(), which appendHeader opened.
        out.append("}\n");
        out.append("</script>\n");
        out.append("</body>\n");
        out.append("</html>\n");
     }


}
