package cn.brarilin.im.service;

/**
 * Instant messages of the platform. The module only holds a reference to it and sends nothing.
 */
public interface MessageService {

}
