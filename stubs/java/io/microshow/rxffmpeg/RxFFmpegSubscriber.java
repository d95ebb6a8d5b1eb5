// Stand-in for RxFFmpeg's RxFFmpegSubscriber (not served): a listener base for RxFFmpegInvoke.runCommand.
package io.microshow.rxffmpeg;

public abstract class RxFFmpegSubscriber implements RxFFmpegInvoke.IFFmpegListener {
}
