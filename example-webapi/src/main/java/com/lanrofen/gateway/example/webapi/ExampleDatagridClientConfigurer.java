package com.lanrofen.gateway.example.webapi;

import com.lanrofen.gateway.data.common.BaseJacksonSerializable;
import com.lanrofen.gateway.spectrumcore.account.representation.GetAccountResponseRoot;
import com.lanrofen.gateway.webapi.caching.AbstractApplicationDatagridClientConfigurer;

import java.util.List;

import org.springframework.stereotype.Component;

/**
 * The application cluster's client holds the account answers the service client caches, and the
 * infrastructure cluster's client those the get-account invocation collapses; their parts are no
 * Java Serializable, so they are written with Jackson. A component, so it is registered before
 * the application caching configuration asks for it.
 */
@Component
public class ExampleDatagridClientConfigurer extends AbstractApplicationDatagridClientConfigurer {

    @Override
    protected List<Class<? extends BaseJacksonSerializable>> getMapRootClasses() {
        return List.of(GetAccountResponseRoot.class);
    }
}
