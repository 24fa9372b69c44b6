// Stand-in for the platform's instant-message server; the module sends no instant messages.
package cn.brarilin.stubs;

import cn.brarilin.im.service.MessageService;

/**
 * The {@link MessageService} bean the module holds a reference to. The interface has no methods,
 * so there is nothing to log.
 */
public class IdleMessageService implements MessageService {

}
