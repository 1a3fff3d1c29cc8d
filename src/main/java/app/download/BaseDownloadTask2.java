/*
 * Abstract serializable download task base that implements TaskInfo and adds no members.
 */
package app.download;

import java.io.Serializable;

public abstract class BaseDownloadTask2 implements TaskInfo, Serializable {
}
