/*
 * Base for all daemon-message reactions: the constructor stores the message body and the executor,
 * then logs the subclass name with the body. Each subclass implements react() against those two
 * fields.
 */
package com.rallerex.vyprvpn.app.service.vpn.openvpn.management;

import com.rallerex.vyprvpn.app.common.log.Logger;

public abstract class Reaction
{
    String mBody;
    DemonMessageReactionExecutor mDemonMessageReactionExecutor;
    public Reaction(DemonMessageReactionExecutor demonMessageReactionExecutor, final String body)
    {
        mBody = body;
        if(this instanceof ReactionByteCount){
            Logger.v("Create OpenVPN Reaction", "type: " + this.getClass().getSimpleName() + " body: " + body);
        }else{
            Logger.d("Create OpenVPN Reaction", "type: " + this.getClass().getSimpleName() + " body: " + body);
        }
        mDemonMessageReactionExecutor = demonMessageReactionExecutor;
    }

    public abstract void react();
}
