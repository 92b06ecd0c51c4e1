/*
 * Signals that no storage location could take the download; being an IOException, it follows the
 * IO error path.
 */
package com.quaravex.odp.update.download;

import java.io.IOException;

public class NotEnoughSpaceException extends IOException {

    public NotEnoughSpaceException(String message) {
        super(message);
    }
}
