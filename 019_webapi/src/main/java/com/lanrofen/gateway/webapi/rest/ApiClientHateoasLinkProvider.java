/*
 * Builds HATEOAS links for one request by filtering the link templates for a fixed api, version
 * and resource and turning each match into an AtomLink. Templates are fetched from the repository
 * on the first call and kept in the instance, so collection and item calls on the same provider
 * share a single lookup. For each template, the matcher decides whether it applies to the request
 * metadata and to a collection or a single item. The factory then fills in the link from that
 * metadata and the transaction.
 */
package com.lanrofen.gateway.webapi.rest;

import com.lanrofen.gateway.common.domain.AtomLink;
import com.lanrofen.gateway.common.domain.WebApiTransaction;
import com.lanrofen.gateway.data.linktemplate.v1.LinkTemplate;

import java.util.List;
import java.util.stream.Collectors;

public class ApiClientHateoasLinkProvider implements HateoasLinkProvider {

    private final ApiClientHateoasLinkRepository hateoasLinkRepository;
    private final String api;
    private final String version;
    private final String resource;
    private final WebApiTransaction webApiTransaction;

    private final LinkTemplateRequestMatcher requestMatcher;
    private final AtomLinkFactory linkFactory;

    /**
     * Null until the first retrieveLinks call, then reused by later calls on this instance.
     */
    private List<LinkTemplate> linkTemplates;

    public ApiClientHateoasLinkProvider(ApiClientHateoasLinkRepository hateoasLinkRepository,
                                        String api,
                                        String version,
                                        String resource,
                                        WebApiTransaction webApiTransaction,
                                        LinkTemplateRequestMatcher requestMatcher,
                                        AtomLinkFactory linkFactory) {
        this.hateoasLinkRepository = hateoasLinkRepository;
        this.api = api;
        this.version = version;
        this.resource = resource;
        this.webApiTransaction = webApiTransaction;
        this.requestMatcher = requestMatcher;
        this.linkFactory = linkFactory;
    }

    /**
     * Returns links for a collection GET.
     */
    @Override
    public List<AtomLink> getCollectionLinks(WebApiRequestMetadataProvider webApiRequestMetadataProvider) {
        return retrieveLinks(webApiRequestMetadataProvider, true);
    }

    /**
     * Output keeps the repository's template order; templates the matcher rejects produce no link,
     * so the result can be an empty list.
     */
    private List<AtomLink> retrieveLinks(WebApiRequestMetadataProvider webApiRequestMetadataProvider, boolean collection) {
        if (linkTemplates == null) {
            linkTemplates = hateoasLinkRepository.findActiveLinkTemplates(api, version, resource, webApiTransaction);
        }

        return linkTemplates.stream()
                            .filter(lt -> requestMatcher.templateMatchesRequestMetadata(lt, webApiRequestMetadataProvider, collection))
                            .map(lt -> linkFactory.create(lt, webApiRequestMetadataProvider, webApiTransaction))
                            .collect(Collectors.toList());
    }

    /**
     * Returns links for an individual item GET.
     */
    @Override
    public List<AtomLink> getItemLinks(WebApiRequestMetadataProvider webApiRequestMetadataProvider) {
        return retrieveLinks(webApiRequestMetadataProvider, false);
    }
}
