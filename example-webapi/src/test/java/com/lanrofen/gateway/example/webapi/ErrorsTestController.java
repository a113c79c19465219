/*
 * Each status in the path picks one exception to throw, so a test can call /test/errors/{status}
 * and check the status and body the application's error handling answers for that exception type.
 * Any number not listed, 500 included, falls to the default branch and throws a service-invocation
 * exception.
 */
package com.lanrofen.gateway.example.webapi;

import com.lanrofen.gateway.common.exception.ValidationErrors;
import com.lanrofen.gateway.webapi.exception.BadRequestException;
import com.lanrofen.gateway.webapi.exception.ConflictException;
import com.lanrofen.gateway.webapi.exception.DirtyTransactionException;
import com.lanrofen.gateway.webapi.exception.NotImplementedException;
import com.lanrofen.gateway.webapi.exception.ResourceNotFoundException;
import com.lanrofen.gateway.webapi.exception.ServiceInvocationException;
import com.lanrofen.gateway.webapi.exception.UnauthenticatedException;
import com.lanrofen.gateway.webapi.exception.UnauthorizedException;
import com.lanrofen.gateway.webapi.exception.ValidationException;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RestController;

/**
 * Test only: throws the exception ClientErrorHandler answers with the status asked for.
 */
@RestController
class ErrorsTestController {

    @GetMapping("/test/errors/{status}")
    public String fail(@PathVariable("status") int status) {
        // Every branch throws, the default included, so no String is ever returned; a request for
        // 500, or for an unlisted number such as 7, reaches the default branch.
        switch (status) {
            case 400:
                throw new BadRequestException("Bad account number");
            case 401:
                throw new UnauthenticatedException("Who are you");
            case 403:
                throw new UnauthorizedException("Not yours");
            case 404:
                throw new ResourceNotFoundException("No such account");
            case 409:
                throw new ConflictException("Changed meanwhile");
            case 418:
                throw new DirtyTransactionException("Half done", new IllegalStateException("rolled back"));
            case 422:
                // One attribute error with this message is added; the test reads it back at
                // /errors/0/errors/0 of the 422 response body.
                ValidationErrors errors = new ValidationErrors();
                errors.addAttributeError("accountNumber", "must be 7 digits");
                throw new ValidationException(errors);
            case 501:
                throw NotImplementedException.fromCategory("Example.Accounts", new UnsupportedOperationException("later"));
            default:
                throw ServiceInvocationException.fromMessage("Back end down", new IllegalStateException("down"));
        }
    }
}
