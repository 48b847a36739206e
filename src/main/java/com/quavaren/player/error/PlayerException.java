package com.quavaren.player.error;

/**
 * Exception type used by the player
 */
public final class PlayerException extends Exception
{

    public PlayerException()
    {
        super();
    }

    /**
     * @param detailMessage
     */
    public PlayerException(String detailMessage)
    {
        super(detailMessage);
    }
}
